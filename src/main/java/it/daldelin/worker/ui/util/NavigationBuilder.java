package it.daldelin.worker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.daldelin.worker.ui.BaseActivity;

import java.io.Serializable;

public class NavigationBuilder {
    private final Navigation n;

    public NavigationBuilder(Context c) {
        this.n = new Navigation(c);
    }

    public NavigationBuilder toActivity(Class<? extends BaseActivity> activity) {
        this.n.intent = new Intent(n.context,activity);
        this.n.extra = new Bundle();
        return this;
    }

    public NavigationBuilder withParam(String name, int value) {
        this.n.extra.putInt(name, value);
        return this;
    }

    public NavigationBuilder withParam(String name, String value) {
        this.n.extra.putString(name, value);
        return this;
    }

    public NavigationBuilder withParam(String name, Serializable value) {
        this.n.extra.putSerializable(name, value);
        return this;
    }

    public NavigationBuilder withParams(Bundle params) {
        this.n.extra = params;
        return this;
    }

    public Navigation build() {
        if(this.n.extra != null && this.n.extra.size() > 0){
            this.n.intent.putExtras(this.n.extra);
        }
        return this.n;
    }

    public NavigationBuilder withFlags(int flags) {
        this.n.intent.setFlags(flags);
        return this;
    }
}
