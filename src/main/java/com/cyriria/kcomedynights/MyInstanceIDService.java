/*
 * Uses the Instance ID listener service with no overrides of its own.
 */
package com.cyriria.kcomedynights;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDService extends InstanceIDListenerService {
}
