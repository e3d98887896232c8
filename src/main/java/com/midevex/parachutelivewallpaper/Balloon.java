/*
 * Holds mutable per-object drawing and motion state behind plain getters and setters: two bitmaps,
 * a paint, two matrices, rotation, positions, step amounts, a flag and a counter. There is no
 * logic, validation or synchronization, and nothing ties one field to another, so callers must
 * keep related values consistent themselves.
 */
package com.midevex.parachutelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Balloon {
	Bitmap bitmap;
	Bitmap bitmap2;
	Paint paint;
	Matrix matrix;
	Matrix matrix2;
	float rotate;
	float rotate_inc;
	float x;
	float y;
	int decrement;
	float moveX;
	float moveY;
	/**
	 * Held as int, unlike the float x and y, so setX2 and setY2 accept only whole numbers.
	 */
	int x2;
	int y2;
	int decrement2;

	boolean flag;
	/**
	 * Starts at -1, while every other field starts at Java's default of zero, null or false, so
	 * getCount returns -1 until setCount is called.
	 */
	int count=-1;
	
	/**
	 * Stores the reference as given, so this object and the caller share one Bitmap; the Paint and
	 * Matrix setters work the same way.
	 */
	public void setBitmap(Bitmap mBitmap) {
		this.bitmap = mBitmap;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap2 (Bitmap mBitmap) {
		this.bitmap2 = mBitmap;
	}
	public Bitmap getBitmap2() {
		return bitmap2;
	}
	
	public void setPaint(Paint mPaint) {
		this.paint = mPaint;
	}
	public Paint getPaint() {
		return paint;
	}
	
	public void setMatrix(Matrix mMatrix) {
		this.matrix = mMatrix;
	}
	public Matrix getMatrix() {
		return matrix;
	}
	
	public void setMatrix2(Matrix mMatrix) {
		this.matrix2 = mMatrix;
	}
	public Matrix getMatrix2() {
		return matrix2;
	}
	
	public void setRotate(float mRotate) {
		this.rotate = mRotate;
	}
	public float getRotate() {
		return rotate;
	}
	
	public void setRotateInc(float mRotate_inc) {
		this.rotate_inc = mRotate_inc;
	}
	public float getRotateInc() {
		return rotate_inc;
	}
	
	public void setX(float mX) {
		this.x = mX;
	}
	public float getX() {
		return x;
	}
	public void setY(float mY) {
		this.y = mY;
	}
	public float getY() {
		return y;
	}
	
	public void setDecrement(int mDecrement) {
		decrement = mDecrement;
	}
	public int getDecrement() {
		return decrement;
	}
	
	public void setX2(int mX2) {
		this.x2 = mX2;
	}
	public int getX2() {
		return x2;
	}
	public void setY2(int mY2) {
		this.y2 = mY2;
	}
	public int getY2() {
		return y2;
	}
	
	public void setDecrement2(int mDecrement2) {
		decrement2 = mDecrement2;
	}
	public int getDecrement2() {
		return decrement2;
	}
	
	public void setFlag(boolean mF) {
		this.flag = mF;
	}
	public boolean getFlag() {
		return flag;
	}
	public void setCount(int mC) {
		this.count = mC;
	}
	public int getCount() {
		return count;
	}
	
	public void setMoveX(float mX) {
		this.moveX = mX;
	}
	public float getMoveX() {
		return moveX;
	}
	public void setMoveY(float mY) {
		this.moveY = mY;
	}
	public float getMoveY() {
		return moveY;
	}
	
}
