/*
 * Keeps the players in a list and in a map keyed by an integer, and passes each per-frame call
 * (step, refresh, process, finish, state, animation, collision and bounds updates) to the players
 * in list order. The caller decides the frame order by which loop methods it calls and when. This
 * class keeps no per-frame state of its own. After deallocate both collections are null:
 * getActivePlayer then returns null, while the add and loop methods would throw a
 * NullPointerException.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class PlayerQuery {
	public ArrayList<Player> players = new ArrayList<Player>();
	public DictionaryKeyValue<Integer, Player> playersById = new DictionaryKeyValue<Integer, Player>();

	public void initialize() {

	}

	/**
	 * The map key is the player's own playerIndex, which is the same value getActivePlayer tests
	 * for 1.
	 */
	public void addPlayer(Player pl) {
		players.add(pl);
		playersById.put(pl.playerIndex, pl);
	}

	/**
	 * Works like addPlayer, but the caller chooses the map key instead of playerIndex. The list
	 * still grows in call order.
	 */
	public void addPlayerWithKey(Player pl, int key) {
		players.add(pl);
		playersById.put(key, pl);
	}

	public void stepAllPlayers() {
		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			Player player = it.next();
			player.step();
		}
	}

	public void deallocate() {
		players.clear();
		playersById.clear();
		playersById = null;
		players = null;
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	/**
	 * Requires at least one added player, since it reads the first list entry directly.
	 */
	public Point getFirstPlayerPosition() {
		return getPlayers().get(0).position;
	}

	public Player getFirstPlayer(Point position) {
		return players.get(0);
	}

	/**
	 * Returns the largest drawOrder, or the starting value -999 when there are no players. For
	 * draw orders 2.5 and 7 the result is 7.
	 */
	public float getMaxDrawOrder() {
		Iterator<Player> it = getPlayers().iterator();
		float max = -999;
		while (it.hasNext()) {
			Player player = it.next();
			if (player.drawOrder > max) max = player.drawOrder;
		}
		return max;
	}

	/**
	 * Prefers the player whose playerIndex is 1 and otherwise falls back to the first list entry.
	 * With players at indexes 0 and 2 it returns the index 0 player; with no list or an empty list
	 * it returns null.
	 */
	public Player getActivePlayer() {
		if (players != null && players.size() != 0) {
			for(int i=0;i<players.size();i++) {
				Player pl = players.get(i);
				if (pl.playerIndex == 1) return pl;
			}
			return players.get(0);
		}
		return null;
	}

    public Player getRandomPlayer() {
	    return players.get(PlatformService.getRandomInt(players.size()));
    }

	/**
	 * Because of the cast, any GameObject that is not a Player throws ClassCastException instead
	 * of yielding false.
	 */
	public boolean isPlayerAlive(GameObject player) {
		return ((Player) player).isAlive();
	}

	public boolean isPlayerImmune(GameObject player) {
		return ((Player) player).isImmune;
	}

	public void refreshAllPlayers() {

		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			Player player = it.next();
			player.refresh();
		}
	}

	public void processAllPlayers() {

		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			Player player = it.next();
			player.process();
		}
	}

	public void finishAllPlayers() {

		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			Player player = it.next();
			player.finish();
		}
	}

	public void broadcastExternalEvent(int eventID, Entity entity) {

		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			Player player = it.next();
			player.onExternalEvent(eventID, entity);
		}

	}

	/**
	 * Only the list is changed, so the loop methods stop visiting this player.
	 */
	public void removePlayer(Player depletedliteShip) {
		players.remove(depletedliteShip);
	}

	public void updateAllStates() {
		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			it.next().stateMachine.update();
		}
	}

	public void setAllPlayersEnabled(boolean enable) {
		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			it.next().setEnabled(enable);
		}
	}

	public void setAllPlayersPaused(boolean pause) {
		Iterator<Player> it = getPlayers().iterator();
		while (it.hasNext()) {
			it.next().setPaused(pause);
		}
	}

	/**
	 * Every player moves to the same x and y, taken from the one point.
	 */
	public void setAllPlayersPosition(Point position) {
		Iterator<Player> it = getPlayers().iterator();
		while (it.hasNext()) {
			it.next().setPosition(position.x, position.y);
		}
	}

	public void resetAllPlayers() {
		Iterator<Player> it = getPlayers().iterator();
		while (it.hasNext()) {
			it.next().reset();
		}
	}

	public void updateAllAnimations() {
		Iterator<Player> it = getPlayers().iterator();

		while (it.hasNext()) {
			it.next().animation.update();
		}
	}

	public void updateAllChildren() {
		Iterator<Player> it = getPlayers().iterator();
		while (it.hasNext()) {
			it.next().updateChildren();
		}
	}

	public void updateAllCollisions() {
		Iterator<Player> it = getPlayers().iterator();
		while (it.hasNext()) {
			it.next().collision.update();
		}
	}

	public void updateAllBounds() {
		Iterator<Player> it = getPlayers().iterator();
		while (it.hasNext()) {
			it.next().updateObjectBounds();
		}
	}

}
