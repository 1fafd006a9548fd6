package com.calteno.bulb.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's camera, registered for every Robolectric run in robolectric.properties.
 * Robolectric's ShadowCamera hands out one and the same Parameters object on every call; a phone's
 * camera hands out a fresh copy each time, so that Runner's flashOnParameters and flashOffParameters
 * keep their own flash modes. This shadow does the same.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

	@RealObject
	private Camera realCamera;

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, realCamera));
		copy.unflatten(super.getParameters().flatten());
		return copy;
	}
}
