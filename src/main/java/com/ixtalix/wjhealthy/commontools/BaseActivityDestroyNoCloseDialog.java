package com.ixtalix.wjhealthy.commontools;

/**
 * BaseActivity whose onDestroy leaves the progress dialogs open, so a dialog of the screen
 * underneath survives this one closing.
 */
public abstract class BaseActivityDestroyNoCloseDialog extends BaseActivity {

	@Override
	protected boolean isCloseDialogOnDestroy() {
		// The shared dialog list is left untouched when this screen is destroyed.
		return false;
	}
}
