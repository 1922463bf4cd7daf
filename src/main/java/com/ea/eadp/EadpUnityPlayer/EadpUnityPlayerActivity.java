/*
 * Unity player activity that loads three native libraries at class initialization and forwards
 * creation, activity results and new intents to the ApplicationLifecycle singleton after the base
 * class handles each.
 */
package com.ea.eadp.EadpUnityPlayer;

import android.content.Intent;
import android.os.Bundle;

import com.ea.eadp.foundation.ApplicationLifecycle;
import com.unity3d.player.UnityPlayerActivity;

public class EadpUnityPlayerActivity extends UnityPlayerActivity
{
    static
    {
        // Running in the static initializer makes the libraries, EAIO among them, load before any
        // instance exists, so their native methods can link.
        java.lang.System.loadLibrary("EadpFoundation");
        java.lang.System.loadLibrary("EadpBrowserProvider");
        java.lang.System.loadLibrary("EAIO");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationLifecycle.getInstance().notifyActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationLifecycle.getInstance().initialize(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        ApplicationLifecycle.getInstance().notifyActivityOnNewIntent(this, intent);
    }
}
