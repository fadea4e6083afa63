// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Play services gcm, not served):
// only the scope of the push token asked of InstanceID.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
