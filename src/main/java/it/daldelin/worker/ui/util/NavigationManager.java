/*
 * Starts activities from one shared instance that holds no state. Each method only builds an
 * Intent and hands it to Context.startActivity or ActivityCompat.
 */
package it.daldelin.worker.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.menu.MenuLink;

public class NavigationManager {
    /**
     * Created lazily under lockObject so that concurrent first calls still share one instance.
     */
    private static NavigationManager mInstance;
    private static final Object lockObject = new Object();

    public static NavigationManager get() {
        synchronized (lockObject){
            if(mInstance == null){
                mInstance = new NavigationManager();
            }
            return mInstance;
        }
    }

    public void navigate(Navigation navigation) {
        navigation.context.startActivity(navigation.intent);
    }

    /**
     * Reopens HomeActivity on the given page and closes the activities above it through CLEAR_TOP.
     */
    public void navigate(Context c, int page){
        Intent intent = new Intent(c, HomeActivity.class);
        intent.putExtra("page",page);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navigate(c, intent);
    }

    private void navigate(Context c, Class<? extends BaseActivity> activity, Bundle bundle, int flags){
        Intent intent = new Intent(c, activity);

        // 0 keeps the Intent's default flags; the public overloads pass 0 when no flags are given.
        if(flags > 0){
            intent.setFlags(flags);
        }

        if(bundle != null)
            intent.putExtras(bundle);

        navigate(c, intent);
    }

    public void navigate(Context c, Class<? extends BaseActivity> activity, Bundle bundle){
        navigate(c, activity, bundle, 0);
    }

    public void navigate(Context c, Class<? extends BaseActivity> activity, int flags){
        navigate(c, activity, null, flags);
    }

    public void navigate(Context c, Class<? extends BaseActivity> activity){
        c.startActivity(new Intent(c, activity));
    }

    @Deprecated
    public void navigate(Context c, Class<? extends BaseActivity> activity, String id){
        Intent intent = new Intent(c, activity);
        if(id != null)
            intent.putExtra("deepLinkId",id);
        c.startActivity(intent);
    }

    public void navigate(Context c, Intent intent){
        c.startActivity(intent);
    }

    /**
     * options must be non-null, because its Bundle carries the transition animation.
     */
    public void navigate(Activity c, Intent intent, ActivityOptionsCompat options){
        ActivityCompat.startActivity(c, intent, options.toBundle());
    }

    /**
     * deepLinkId and dictionary are consumed, so after one navigation both are emptied and the
     * next use of the same MenuLink opens the plain screen. Null dictionary entries are skipped
     * rather than put as extras.
     */
    public void navigate(BaseActivity activity, MenuLink item){
        Intent intent = new Intent(activity, item.activityClass);
        if(item.deepLinkId!=null) {
            intent.putExtra("deepLinkId", item.deepLinkId);
            // Reset resource
            item.deepLinkId = null;
        }
        if(item.dictionary!=null){
            for (String key: item.dictionary.keySet()) {
                if(item.dictionary.get(key)!=null)
                    intent.putExtra(key, item.dictionary.get(key));
            }
            item.dictionary.clear();
        }
        activity.startActivity(intent);
    }
}
