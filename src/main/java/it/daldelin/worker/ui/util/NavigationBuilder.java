/*
 * Fills a single Navigation step by step. toActivity must come first, because it creates the
 * Intent and the Bundle that every other method writes to.
 */
package it.daldelin.worker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.daldelin.worker.ui.BaseActivity;

import java.io.Serializable;

public class NavigationBuilder {
    private final Navigation navigation;

    public NavigationBuilder(Context c) {
        this.navigation = new Navigation(c);
    }

    /**
     * Calling this again discards the earlier Intent, flags and parameters.
     */
    public NavigationBuilder toActivity(Class<? extends BaseActivity> activity) {
        this.navigation.intent = new Intent(navigation.context,activity);
        this.navigation.extra = new Bundle();
        return this;
    }

    public NavigationBuilder withParam(String name, int value) {
        this.navigation.extra.putInt(name, value);
        return this;
    }

    public NavigationBuilder withParam(String name, String value) {
        this.navigation.extra.putString(name, value);
        return this;
    }

    public NavigationBuilder withParam(String name, Serializable value) {
        this.navigation.extra.putSerializable(name, value);
        return this;
    }

    /**
     * Replaces the whole Bundle and drops parameters added earlier; with a null Bundle, build adds
     * no extras.
     */
    public NavigationBuilder withParams(Bundle params) {
        this.navigation.extra = params;
        return this;
    }

    /**
     * Extras are attached only when the Bundle holds at least one entry; a "user" key with a null
     * value still counts.
     */
    public Navigation build() {
        if(this.navigation.extra != null && this.navigation.extra.size() > 0){
            this.navigation.intent.putExtras(this.navigation.extra);
        }
        return this.navigation;
    }

    /**
     * setFlags replaces any flags set before rather than adding to them.
     */
    public NavigationBuilder withFlags(int flags) {
        this.navigation.intent.setFlags(flags);
        return this;
    }
}
