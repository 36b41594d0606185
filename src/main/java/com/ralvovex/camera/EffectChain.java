package com.ralvovex.camera;

import java.util.Vector;

public final class EffectChain {
	public Vector configs;
	public int videoFormat;
	public boolean openFailed;
	public int selectedIndex;
	public int cameraCount;
	
	
	public EffectChain(){
		this.configs = new Vector();
	}
	/**
	 * Throws if selectedIndex is outside configs; every element must be a CameraConfig.
	 */
	public  final CameraConfig getSelectedConfig(){
		return (CameraConfig)this.configs.elementAt(this.selectedIndex);
	}
}
