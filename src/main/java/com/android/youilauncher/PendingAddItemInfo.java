/*
 * A placeholder item that carries no data of its own; unbinding it does nothing.
 */
package com.android.youilauncher;

class PendingAddItemInfo extends LauncherInfo {

    public PendingAddItemInfo() {  }

    @Override
    void unbind() {}
}
