package com.ixtavia.android.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Stand-in for the ixtavia SDK's flip: turns the view about its vertical axis through
 * (centerX, centerY), moving it depthZ away while it turns (towards the end if reverse).
 */
class FlipAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private final Camera camera = new Camera();

	FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float time, Transformation t) {
		Matrix matrix = t.getMatrix();
		this.camera.save();
		this.camera.translate(0.0F, 0.0F, this.depthZ * (this.reverse ? time : 1.0F - time));
		this.camera.rotateY(this.fromDegrees + (this.toDegrees - this.fromDegrees) * time);
		this.camera.getMatrix(matrix);
		this.camera.restore();
		matrix.preTranslate(-this.centerX, -this.centerY);
		matrix.postTranslate(this.centerX, this.centerY);
	}
}
