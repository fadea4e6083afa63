// Stand-in for com.google.android.gms.appindexing.Action (Play services appindexing, not served
// by any registry these machines reach). The app never builds an action, so it holds nothing.
package com.google.android.gms.appindexing;

public class Action {
}
