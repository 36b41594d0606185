package com.ralvovex.camera;

import java.util.Vector;

public final class EffectChain {
	public Vector effects;
	public int count;
	public boolean enabled;
	public int selectedIndex;
	public int level;
	
	
	public EffectChain(){
		this.effects = new Vector();
	}
	/**
	 * Throws if selectedIndex is outside effects; every element must be a CameraConfig.
	 */
	public  final CameraConfig getSelectedEffect(){
		return (CameraConfig)this.effects.elementAt(this.selectedIndex);
	}
}
