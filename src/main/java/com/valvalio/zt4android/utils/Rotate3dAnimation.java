/*
 * Rotates a view about the Y axis around a fixed centre while moving it along Z, using a Camera
 * created in initialize.
 */
package com.valvalio.zt4android.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 旋转动画
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	/**
	 * @param fromDegrees 起始角度
	 * @param toDegrees 结束角度
	 * @param centerX 旋转中心 X
	 * @param centerY 旋转中心 Y
	 * @param depthZ Z 轴上的最大平移
	 * @param reverse true 时 Z 平移由大到小
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle is interpolated linearly between the two ends: from -90 to 0 at time 0.5 it is
		// -45.
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		// With reverse set, the depth grows from 0 to depthZ; otherwise it shrinks from depthZ to
		// 0.
		if (mReverse) {
			mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		// save and restore make each frame start from an untransformed camera.
		mCamera.restore();
		// Moving the centre to the origin before the rotation and back after it makes the rotation
		// pivot on that centre.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
