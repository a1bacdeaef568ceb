/*
 * Runs a self-contained idle clicker. On each update, three buyable generators add their combined
 * rate to currency and to a running collected total, until collected reaches winThreshold and the
 * game is marked won. Currency, production rate, the win flag and the tick count are static, so
 * every instance shares them and setupGenerators resets them. Touches go to every generator, and a
 * generator buys a level when its button is hit and enough currency is held; key code 172 restarts
 * the run.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ViewIdleClicker extends GameView {

    public static BigDouble currency;

    public static BigDouble productionRate;
    /**
     * Collected has to reach this value before update stops producing and sets gameWon.
     */
    public static final BigDouble winThreshold = new BigDouble("1.23e100000");
    public static final String title = "IDLE GAME " + winThreshold;

    public BigDouble collected;

    public ArrayList generators = new ArrayList();
    public DictionaryKeyValue generatorMap = new DictionaryKeyValue();
    public static boolean gameWon = false;
    /**
     * Counts production updates before the win; the win message shows it.
     */
    public static long ticks = 0;

    public ViewIdleClicker() {
        setupGenerators();
    }

    public static BigDouble setCurrency(BigDouble newCurrency) {
        currency = newCurrency;

        return newCurrency;
    }

    public static boolean isGameWon() {
        return gameWon;
    }
    private void setupGenerators() {
        // Each generator gets a button id, name, base cost, base rate per level, and cost growth
        // per level.
        generatorMap.put("ChickenGenerator", new Generator(0, "ChickenGenerator",
                new BigDouble(1), new BigDouble(0.1f), new BigDouble(1.07f)));
        generatorMap.put("Goat", new Generator(1, "Goat",
                new BigDouble(100), new BigDouble(10), new BigDouble(1.09f)));
        generatorMap.put("Cow", new Generator(2, "Cow",
                new BigDouble(1000), new BigDouble(100), new BigDouble(1.1f)));

        // Clearing first keeps a restart from appending a second set of generators.
        generators.clear();
        // The run starts with 1 collected and 1 currency, exactly the level-0 Chicken cost, so the
        // first purchase is always possible.
        collected = new BigDouble(1);
        ViewIdleClicker.setCurrency(new BigDouble(1));
        productionRate = new BigDouble(0);
        gameWon = false;
        ticks = 0;

        for (Object key : generatorMap.keys()) {
            generators.add(generatorMap.get((String)key));
        }
    }

    public static BigDouble getCurrency() {
        return currency;
    }

    public static class Generator {
        public BigDouble baseCost, baseRate, costGrowth;
        public int level = 0;
        public float multiplier = 1.0f;
        public GUIObject button;

        public Generator(int buttonId, String generatorName,
                         BigDouble baseCost, BigDouble baseRate, BigDouble costGrowth) {
            this.baseCost = baseCost;
            this.baseRate = baseRate;
            this.costGrowth = costGrowth;

            button = GUIObject.fromTextScaled(buttonId, generatorName, 0, 0, 200, 100, 1.0f);
        }

        public int getLevel() {
            return this.level;
        }
        /**
         * Rate grows linearly with level: Goat at level 3 gives 10 * 3 * 1.0 = 30 per update, and
         * level 0 gives nothing.
         */
        public BigDouble getRate() {
            return this.baseRate.times(level).times(multiplier);
        }
        /**
         * Cost grows geometrically: Chicken at level 2 costs 1 * 1.07^2 = 1.1449; at level 0 it is
         * the base cost.
         */
        public BigDouble getCost() {
            return this.baseCost.multiply(this.costGrowth.pow(level));
        }

        public void onTouch(int pX, int pY) {
            // Once the game is won, buying is blocked.
            if (button.containsPoint(pX, pY) && !ViewIdleClicker.isGameWon()) {
                buy();
            }
        }

        public void paint(PolygonSpriteBatch g, float otherPositionX, float otherPositionY) {
           // Green fill once at least one level is owned, yellow before that.
           if (getLevel() > 0) {
               Bitmap.fillRect(
                       g,
                       button.getCenterX()-button.width/2.0f,
                       button.getCenterY()-button.height/2.0f,
                       button.width, button.height,
                       0,
                       255,
                       0,
                       255);
            } else {
                Bitmap.fillRect(
                       g,
                       button.getCenterX()-button.width/2.0f,
                       button.getCenterY()-button.height/2.0f,
                       button.width, button.height,
                       255,
                       255,
                       0,
                       255);
           }

            button.setPosition(otherPositionX, otherPositionY);
            button.draw(g);

            // Level and next cost are drawn one and two button heights below the given position.
            Bitmap.drawString(g, "Active "+getLevel(), otherPositionX-button.width/2.0f ,otherPositionY+button.height);
            Bitmap.drawString(g, ""+getCost(),          otherPositionX-button.width/2.0f ,otherPositionY+button.height*2);
        }

        public void buy() {
            // A cost equal to the currency is affordable; only a strictly higher cost shows the
            // message and leaves currency and level unchanged.
            if (getCost().greaterThan(ViewIdleClicker.getCurrency())) {
                PlatformService.showMessage("Andha", "Paise kam hai bahi thodi der ruk");
            } else {
                ViewIdleClicker.setCurrency(
                        ViewIdleClicker.getCurrency().minus(getCost())
                );

                ++level;
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        // The rate is rebuilt from zero each tick: Chicken level 2 (0.2) plus Goat level 1 (10)
        // adds 10.2 to both collected and currency.
        if (collected.lessThan(winThreshold)) {
            ++ticks;
            productionRate = new BigDouble(0);

            for (int i = 0; i < generators.size(); ++i) {
                final Generator generator = (Generator)generators.get(i);
                productionRate = productionRate.add(generator.getRate());
            }

            collected = collected.add(productionRate);
            setCurrency(currency.add(productionRate));
        } else {
            gameWon = true;
        }
    }

    @Override
    public void pointerPressed(int pointerid, int pX, int pY) {
        for (int i = 0; i < generators.size(); i++) {
            final Generator generator = (Generator)generators.get(i);
            generator.onTouch(pX, pY);
        }
    }

    @Override
    public void pointerDragged(int pointerid, int pX, int pY) {
        //nothing for now
    }

    @Override
    public void keyPressed(int pX, int pY) {
        //nothing for now
    }

    @Override
    public void pointerMoved(int pX, int pY) {
        //nothing for now
    }

    @Override
    public void pointerReleased(int pointerid, int pX, int pY) {
        //nothing for now
    }

    @Override
    public void keyReleased(int keyCode, int value) {
        // Key code 172 resets all generators and totals, restarting the run.
        if (keyCode == 172) {
            setupGenerators();
        }
    }

    @Override
    public void onEvent(int eventID, String param) {

    }

    @Override
    public void onActivityResult(int eventId, int offSet, String[] toParse) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float screenX) {
        if (gameWon) {
            Bitmap.drawString(g, "You have won the game in "+ticks+" Ticks", GameManager.screenWidth*0.15f, GameManager.screenHeight*0.15f);
        }

        Bitmap.drawString(g, title, GameManager.screenWidth*0.25f, GameManager.screenHeight*0.10f);
        Bitmap.drawString(g, "Collected Till now " + collected, GameManager.screenWidth*0.25f, GameManager.screenHeight*0.25f);
        Bitmap.drawString(g, "Current Currency "    + currency, GameManager.screenWidth*0.25f, GameManager.screenHeight*0.28f);
        Bitmap.drawString(g, "Current Production Rate "    + productionRate, GameManager.screenWidth*0.25f, GameManager.screenHeight*0.31f);

        for (int i = 0; i < generators.size(); i++) {
            Generator generator = ((Generator)generators.get(i));
            // Buttons are laid out left to right every 210 pixels from x 150 at y 650, leaving
            // 10-pixel gaps between the 200-wide buttons.
            generator.paint(g, 150 + (210*i), 650);
        }
    }

    @Override
    public void backPressed() {

    }

    @Override
    public void paintHUD(PolygonSpriteBatch g) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }
    @Override
    public void deallocate() {

    }

}
