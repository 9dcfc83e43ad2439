/*
 * Patch ads: the shared wrapper with the basic listener and a close hook.
 */
package com.dalvilix.wd.wrapper;

import com.dalvilix.wd.listener.WBaseListener;

public abstract class PatchWrapper extends BaseAdWrapper<WBaseListener> {

    public abstract void closePatch();
}
