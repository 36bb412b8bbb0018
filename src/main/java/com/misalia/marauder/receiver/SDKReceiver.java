/*
 * Turns two broadcast actions into short on-screen messages: a failed API key check warns that the
 * map won't work, and a network error reports itself; any other action shows nothing.
 */
package com.misalia.marauder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.misalia.marauder.MarauderApplication;

public class SDKReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,Intent intent){
        String action = intent.getAction();
        // Action names must match these strings exactly, including case and spaces.
        if (action.equals("permission check error")){
            // The toast uses the application-wide context rather than the context passed to
            // onReceive.
            Toast.makeText(MarauderApplication.getAppContext(),
                    "apikey验证失败，地图功能无法正常使用",Toast.LENGTH_SHORT).show();        }
        else if(action.equals("network error")){
            Toast.makeText(MarauderApplication.getAppContext(),
                    "网络错误",Toast.LENGTH_SHORT).show();
        }

    }
}
