package com.taltavik.ext_gamemanager;

/**
 * One button of an extension dialog box, passed through GameClientInterface.showDialog to
 * PlatformService.showDialogBox.
 */
public class DialogBoxButtonInfo {
}
