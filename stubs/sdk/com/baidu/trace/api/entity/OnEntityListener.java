/* Stand-in for the Baidu trace SDK, which no registry serves: answers real-time position queries. */
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public abstract class OnEntityListener {

    public void onReceiveLocation(TraceLocation location) {
    }
}
