package com.android.youilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class InstallShortcutReceiver extends BroadcastReceiver {

    private final int[] mCoordinates = new int[2];
    
    @Override
    public void onReceive(Context context, Intent data) {
    	if ("com.android.youilauncher.action.INSTALL_SHORTCUT".equals(data.getAction())) {
	        if (!installShortcut(context, data)) {
	            // Try once more right away.
	            installShortcut(context, data);
	        }
    	}
    }

    /**
     * @return true if we successfully added the shortcut or we determined the shortcut is a duplicate
     *         and we don't need to add it. Returns false if we should yet try again later.
     */
    private boolean installShortcut(Context context, Intent data) {
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent != null) {
            // Ensure only an explicit intent is saved.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            }

            if (!data.getBooleanExtra("duplicate", true)) {
                if (LauncherModel.shortcutExists(context, name, intent)) {
                    Toast.makeText(context, context.getString(R.string.shortcut_duplicate, name), Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            LauncherApplication lApp = (LauncherApplication)context.getApplicationContext();
            lApp.getModel().addShortcut(context, data);
            
            Toast.makeText(context, context.getString(R.string.shortcut_installed, name), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
