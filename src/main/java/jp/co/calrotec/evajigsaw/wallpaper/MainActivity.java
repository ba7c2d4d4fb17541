/*
 * Starts the Unity player activity, adding nothing to its creation.
 */
package jp.co.calrotec.evajigsaw.wallpaper;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * メインアクティビティクラスです。
 *
 */
public class MainActivity extends UnityPlayerActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
