/*
 * Builds the launcher item for one launchable activity. The intent is a MAIN intent in the
 * LAUNCHER category, aimed at the activity's component, and the icon cache fills in the title and
 * icon from the resolve info.
 */
package com.android.youilauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * A launchable application (type 12): its title, launch intent, icon and component.
 */
class ApplicationInfo extends LauncherInfo {

    /**
     * Leaves the component, intent, title and icon unset. Launcher's package receiver sets only a
     * component on such an item.
     */
    ApplicationInfo() {
        setItemType(12);
    }

    ApplicationInfo(ResolveInfo info, IconCache iconCache) {
        setItemType(12);
        mComponentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setComponent(mComponentName);
        iconCache.getTitleAndIcon(this, info);
    }

    @Override
    void unbind() {}
}
