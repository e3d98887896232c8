/*
 * Runs an animated Android live wallpaper in which ten balloons, each carrying a circular photo,
 * rise up the screen over a chosen background, sway, and can be popped or pushed by touch. The
 * engine's lifecycle callbacks call init to build scaled bitmaps and a fresh balloon list, then
 * call draw. Each draw renders one frame and reposts itself every 25 ms while the wallpaper is
 * visible. Touch events change balloon fields such as position, flag, count and move values, which
 * the next draw calls then animate. Screen size, bitmaps and the balloon list live on the service
 * and are shared by init, draw and onTouchEvent.
 */
package com.midevex.parachutelivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LiveWallpaper extends WallpaperService {

	/**
	 * Bitmaps are rebuilt by every init call and read by both draw and onTouchEvent; image is the
	 * scaled balloon, image2 the square photo, and image3 the balloon with the circular photo
	 * hanging below it.
	 */
	Bitmap image, image2,image_topleft,image_topright,image_bottomleft,image_bottomright, image4 ,image5, image3,background;
	Bitmap circleBitmap;
	List<Balloon> balloons;
	/**
	 * These starting values hold only until onSurfaceChanged or a draw reads the real size; init
	 * scales every bitmap from whatever values are current.
	 */
	int screenWidth=200, screenHeight=400;
	Random random = new Random();

	@Override
	public Engine onCreateEngine() { 
		return new LiveWallpaperEngine();
	}

	class LiveWallpaperEngine extends Engine {

		/**
		 * The no-argument Handler binds to the looper of the thread that creates the engine, so
		 * reposted frames run on that same thread.
		 */
		private final Handler mHandler = new Handler();
		/**
		 * Each run draws one frame, and draw then reposts this runnable, so together they form the
		 * animation loop.
		 */
		private final Runnable mRefresh = new Runnable() {
			public void run() {
				draw();
			}
		};
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Balloon balloon;
		Paint circlePaint = new Paint();
		
		/**
		 * Renders one frame and moves every balloon by one step, then schedules the next frame
		 * only while mVisible is true.
		 */
		public void draw() {
			
			Canvas canvas = null;
		
			/**
			 * Boilerplate for getting a canvas
			 */

			SurfaceHolder holder = getSurfaceHolder();
			try {
				// lockCanvas can return null when the surface is not ready; no frame is drawn
				// then, but the reschedule below still runs.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					screenWidth = canvas.getWidth();
					screenHeight = canvas.getHeight();
					 
					canvas.drawBitmap(background,0,0,null);
					
					/**
					 * Main loop
					 */

				if (balloons != null) {
					for (int i = 0; i < balloons.size(); i++) {
						// All balloons share one Matrix from init; the shared matrix still works
						// because setTranslate resets it before each balloon is drawn. preRotate
						// turns the bitmap about its own top-left corner.
						balloons.get(i).getMatrix().setTranslate(balloons.get(i).getX(), balloons.get(i).getY());
						balloons.get(i).getMatrix().preRotate(balloons.get(i).getRotate());
						balloons.get(i).setRotate(balloons.get(i).getRotate() + balloons.get(i).getRotateInc());
						
						canvas.drawBitmap(balloons.get(i).getBitmap(), balloons.get(i).getMatrix(), balloons.get(i).getPaint());
						
						balloons.get(i).getMatrix2().setTranslate(balloons.get(i).getX() + image.getWidth()/16,balloons.get(i).getY() + image.getHeight() - 5);
							    balloons.get(i).getMatrix2().postRotate((balloons.get(i).getRotate()/ 4));
							    
							    // burst pieces spreading out for a few frames after a balloon is popped
							    if(balloons.get(i).getCount() < 9 && balloons.get(i).getCount() >=0)
							    {
							    canvas.drawBitmap(image_topleft,balloons.get(i).getX2()-balloons.get(i).getCount()*4,balloons.get(i).getY2()-balloons.get(i).getCount()*7,null);
							    canvas.drawBitmap(image_topright,balloons.get(i).getX2()+image_topleft.getWidth()+balloons.get(i).getCount()*4,balloons.get(i).getY2()-balloons.get(i).getCount()*7,null);
							    canvas.drawBitmap(image_bottomleft,balloons.get(i).getX2()-balloons.get(i).getCount()*4,balloons.get(i).getY2()+image_topright.getHeight()-balloons.get(i).getCount()*3,null);
							    canvas.drawBitmap(image_bottomright,balloons.get(i).getX2()+image_bottomleft.getWidth()+balloons.get(i).getCount()*4,balloons.get(i).getY2()+image_topright.getHeight()-balloons.get(i).getCount()*3,null);
							    balloons.get(i).setCount(balloons.get(i).getCount()+1);
							    }
							    
							    // After a pop, the circular photo falls 5 px per frame from X2,Y2.
							    // It keeps falling until Y2 reaches screenHeight plus one circle
							    // height, which takes it fully off screen.
							    if(balloons.get(i).getFlag())
							    {
							    	canvas.drawBitmap(balloons.get(i).getBitmap2(), balloons.get(i).getX2(), balloons.get(i).getY2(), balloons.get(i).getPaint());
							    	if(balloons.get(i).getY2() < screenHeight + circleBitmap.getHeight())
							    	{
							    		balloons.get(i).setY2(balloons.get(i).getY2() + 5);
							    	}	
							    	else
							    	{
							    		balloons.get(i).setFlag(false);
							    		
							    	}
							    	
							    }    
							   
					
							    // The balloon rises by decrement (2 to 4 px) each frame until it
							    // is a full image3 height above the top. It is then recycled to
							    // the bottom with a new random x and speed.
							    if(balloons.get(i).getY() > -image3.getHeight()) {
							balloons.get(i).setY(balloons.get(i).getY() - balloons.get(i).getDecrement());}
						else {
							balloons.get(i).setY(screenHeight);
							balloons.get(i).setX(random.nextInt(screenWidth - image.getWidth()));
							balloons.get(i).setDecrement(random.nextInt(3) +2);
						}
	
						// rotateInc flips sign once the angle passes +15 or -15 degrees, so each
						// balloon sways back and forth between those limits.
						if (balloons.get(i).getRotate() > 15.f) {
							balloons.get(i).setRotateInc(-balloons.get(i).getRotateInc());
						}
						else
							if (balloons.get(i).getRotate() < -15.0f) {
								balloons.get(i).setRotateInc(-balloons.get(i).getRotateInc());
							}
							else
								   if (balloons.get(i).getRotate() < 15.0f) {
									if (balloons.get(i).getRotateInc() > 0.0f) {
										balloons.get(i).setRotateInc(balloons.get(i).getRotateInc());
							         
										} 
									else {
											balloons.get(i).setRotateInc(balloons.get(i).getRotateInc());
							        
							   }
							}
					     // A push runs only while both move values stay within 3% of the screen
					     // size. For width 1080 the limit is 32, so a moveX of 0.5 that grows by
					     // 0.5 per frame shifts x by 2 px for 63 frames, about 126 px, and then
					     // stops until the next touch.
					     if ((balloons.get(i).getMoveX() < ((screenWidth * 3) / 100)) &&
								    ((balloons.get(i).getMoveX() > -((screenWidth * 3) / 100))) &&
								(balloons.get(i).getMoveY() < ((screenHeight * 3) / 100)) &&
								    ((balloons.get(i).getMoveY() > -((screenHeight * 3) / 100))) ) 
							   		{
							      
							   			if (balloons.get(i).getMoveX() > 0.f) {
							   				balloons.get(i).setX(balloons.get(i).getX() + 2.0f);
							   			} 
							   			else 
							   				if (balloons.get(i).getMoveX() < 0.f) {
							   					balloons.get(i).setX(balloons.get(i).getX() - 2.0f);
							   				}
							   			if (balloons.get(i).getMoveY() > 0.f) {
							   				balloons.get(i).setY(balloons.get(i).getY() + 2.0f);
							   			} 
							   			if (balloons.get(i).getMoveY() < 0.f) {
							   				balloons.get(i).setY(balloons.get(i).getY() - 2.0f);
							        

							   			}
							   			// This test amounts to moveX being nonzero. While it is,
							   			// moveX grows away from zero, which counts down the frames
							   			// the push has left.
							   			if (balloons.get(i).getMoveX() == 0.f && balloons.get(i).getMoveY() == 0.f 
							             || balloons.get(i).getMoveX() != 0.f) {
							         
							   				if (balloons.get(i).getMoveX() > 0.f) {
							   					balloons.get(i).setMoveX(balloons.get(i).getMoveX() + 0.5f);
							   				} else if (balloons.get(i).getMoveX()  
							                 < 0.f) 
							              {
							            	  balloons.get(i).setMoveX(balloons.get(i).getMoveX()- 0.5f);
							              }
							            }
							   			if (balloons.get(i).getMoveY() != 0.f) {
								              
								            if (balloons.get(i).getMoveY() > 0.f) {
								            	balloons.get(i).setMoveY(balloons.get(i).getMoveY() + 0.5f);
								            } 
								          
								            if (balloons.get(i).getMoveY() < 0.f) {
								            	balloons.get(i).setMoveY(balloons.get(i).getMoveY() - 0.5f);
								            } 
								      }
							   		}  
					}
				}
				
				}

			} finally {
				// Unlocking in finally posts the canvas even if drawing throws, so the surface is
				// not left locked.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			// Removing first leaves at most one refresh queued, because draw is also called
			// directly from lifecycle callbacks while a refresh may already be pending.
			mHandler.removeCallbacks(mRefresh);
			if (mVisible) {
				mHandler.postDelayed(mRefresh, 25);
			}
		}

		private boolean mVisible = false;

		/**
		 * Becoming visible rebuilds everything through init, so all balloons restart from the
		 * bottom. Becoming hidden only stops the loop.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			mVisible = visible;
			if (mVisible) {
				
			    init();
				draw();
			} else {
				mHandler.removeCallbacks(mRefresh);
			  
			}
		}

		/**
		 * The new size is stored before init so that every bitmap is scaled to the new surface.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);
			try {
				screenWidth = width;
				screenHeight = height;
				
				init();
				draw();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {

			super.onSurfaceCreated(holder); 
			init();
		}

		/**
		 * Clearing mVisible stops any draw already running from rescheduling itself after the
		 * surface is gone.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {

			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mRefresh);
			
		}

		@Override
		public void onDestroy() {

			super.onDestroy();
			this.mVisible = false;
			this.mHandler.removeCallbacks(this.mRefresh);
		}

		/**
		 * Loads and scales all bitmaps for the current screen size, then replaces the balloon list
		 * with ten new balloons.
		 */
		public void init() {
			

			int backgroundIndex = prefs.getInt("background", 0);
			Integer[] backgroundIds ={
					R.drawable.parachute1,
					R.drawable.parachute2,
					R.drawable.parachute3,
					R.drawable.parachute4,
					R.drawable.parachute5,
					R.drawable.parachute6,
					R.drawable.parachute7,
					R.drawable.parachute8,
					R.drawable.parachute9,
					R.drawable.parachute10
					
			};
			// backgroundIndex must be 0–9 or the array index throws.
			background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), backgroundIds[backgroundIndex]), screenWidth, screenHeight, true);
			balloons = new ArrayList<Balloon>();
			Paint paint = new Paint();
			Matrix matrix = new Matrix();
			Matrix matrix2 = new Matrix();

			// The balloon is 21% by 23% of the screen width; for width 1080 that is 226 by 248 px,
			// and each burst corner piece is 75 px square.
			image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.balloon), screenWidth * 21 / 100, screenWidth * 23 / 100, true);
			image4 = Bitmap.createScaledBitmap(image, 10, 10, true);
			image5 = Bitmap.createScaledBitmap(image, 20, 20, true);

			image_topleft = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.topleft), screenWidth * 7 / 100, screenWidth * 7 / 100, true);
			image_topright = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.topright), screenWidth * 7 / 100, screenWidth * 7 / 100, true);
			image_bottomleft = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bottomleft), screenWidth * 7 / 100, screenWidth * 7 / 100, true);
			image_bottomright = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bottomright), screenWidth * 7 / 100, screenWidth * 7 / 100, true);
			
			// A user photo at this external-storage path is used when it decodes; otherwise the
			// default drawable is used.
			Bitmap bitmapTemp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() +  "/Android/data/com.midevex.parachutelivewallpaper/MyPhoto.png");
			
			if(bitmapTemp != null) {
				image2 = Bitmap.createScaledBitmap(bitmapTemp, screenWidth * 16 / 100, screenWidth * 16 / 100, true);
			} else {
				image2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimage), screenWidth * 16 / 100, screenWidth * 16 / 100, true);
			}
			
			// The photo is clipped to a circle by painting it through a clamped BitmapShader as a
			// circle whose radius is half the photo width.
			circleBitmap = Bitmap.createBitmap(image2.getWidth(), image2.getHeight(), Bitmap.Config.ARGB_8888);
		    
		    final BitmapShader shader = new BitmapShader(image2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		    final Paint paintColor = new Paint();
		    paintColor.setShader(shader);
		    
		    Canvas c = new Canvas(circleBitmap);
		    c.drawCircle(image2.getWidth() / 2, image2.getHeight() / 2, image2.getWidth() / 2, paintColor);
			
			// image3 stacks the circle under the balloon, 15% of the balloon width in from the
			// left and overlapping it by 4% of its height. For width 1080 the photo is 172 px, so
			// image3 is 226 by 420 px.
			image3 = Bitmap.createBitmap(image.getWidth(), image.getHeight() + image2.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas image3Canvas = new Canvas(image3);
			Drawable balloonDrawable = new BitmapDrawable(image);
			Drawable circleDrawable = new BitmapDrawable(circleBitmap);
			balloonDrawable.setBounds(0, 0, image.getWidth(), image.getHeight());
			circleDrawable.setBounds(image.getWidth() * 15 / 100, image.getHeight() - ( image.getHeight() * 4 / 100), circleBitmap.getWidth() + image.getWidth() * 15 / 100, image.getHeight() + circleBitmap.getHeight()- ( image.getHeight() * 4 / 100));
			balloonDrawable.draw(image3Canvas);
			circleDrawable.draw(image3Canvas);
			matrix.setTranslate(random.nextInt(screenWidth - image.getWidth()), screenHeight);
			
			matrix2.set(matrix);
			
			// Every balloon shares one Paint and one pair of Matrix objects but gets its own sway
			// speed of 0.5 to 1.5 degrees per frame. Each balloon also starts at a random x just
			// below the screen.
			for (int i = 0; i < 10; i++) {
				Balloon balloon = new Balloon();
				balloon.setBitmap(image3);
				balloon.setBitmap2(circleBitmap);
				balloon.setPaint(paint);
				balloon.setMatrix(matrix);
				balloon.setMatrix2(matrix2);
				balloon.setRotate(0);
				balloon.setRotateInc(0.5f + random.nextFloat());
				// nextInt needs a positive bound, so the screen must be wider than the scaled
				// balloon.
				balloon.setX(random.nextInt(screenWidth - image.getWidth()));
				balloon.setY(screenHeight);
				balloon.setDecrement(random.nextInt(3) +2);
				balloons.add(balloon);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			
			super.onTouchEvent(event);
			// Only ACTION_DOWN is handled: first the topmost balloon under the finger is popped,
			// then balloons near the finger are pushed away.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				System.out.println("x:" + event.getX() + " y:" + event.getY());
				// pop the topmost balloon under the touch point
				for(int i = balloons.size() - 1; i >= 0; i--)
				{
				      // The loop scans from the end of the list because later balloons are drawn
				      // on top. The hit box covers only the balloon bitmap, not the hanging photo.
				      if(event.getX() >= balloons.get(i).getX() && 
				         event.getX() <= (balloons.get(i).getX() + image.getWidth())
				      	 && event.getY() >= balloons.get(i).getY() &&
					     event.getY()  <= balloons.get(i).getY() + image.getHeight())
				      {
				    	  // The falling circle starts a quarter of the balloon width in from its
				    	  // left edge, at the balloon's bottom.
				    	  balloons.get(i).setX2((int)balloons.get(i).getX() + image.getWidth()/4);
				    	  balloons.get(i).setY2((int)balloons.get(i).getY() + image.getHeight());
				    	  balloons.get(i).setFlag(true);
				    	  // Moving the balloon to minus the image3 height makes the next draw
				    	  // recycle it to the bottom.
				    	  balloons.get(i).setY(-image3.getHeight());
				    	  balloons.get(i).setCount(0);
				    	  	  
				    	  break;
				      }
				}	
				
				// push nearby balloons away from the touch point
				for(int i = 0; i < balloons.size(); i++)
				{
				 // x and y are the centre of the whole balloon and photo image.
				 float x=balloons.get(i).getX()+image3.getWidth()/2;
				 float y=balloons.get(i).getY()+image3.getHeight()/2; 
				 
				 // A touch beside the balloon, within 15% of the screen width and inside its
				 // height, pushes it sideways away from the touch.
				 if(event.getX() > balloons.get(i).getX()-(screenWidth * 15 / 100) && 
				      event.getX() < (balloons.get(i).getX() + image3.getWidth()+(screenWidth * 15 / 100))
				      && event.getY()  >  balloons.get(i).getY() && event.getY()  <   balloons.get(i).getY()+image3.getHeight())
				       {
					 System.out.println("Event x:" + event.getX() + " y:" + event.getY() + " balloon X:" + balloons.get(i).getX() + " Y:" + balloons.get(i).getY());
					 System.out.println("Event x:" + event.getX() + " y:" + event.getY() + " balloon X2:" + x + " Y2:" + y);
				        if(event.getX() < (balloons.get(i).getX()+image3.getWidth()/2 ))
				         {
				            balloons.get(i).setMoveX(0.5f);
				            balloons.get(i).setMoveY(0.0f);     
				         }
				       else
				        {
				        	balloons.get(i).setMoveX(-0.5f);
				        	balloons.get(i).setMoveY(0.0f);     
				         }
				    }
				  else
					  if(event.getX() > (x-(screenWidth * 20 / 100)) && 
					      event.getX() < ((screenWidth * 20 / 100)+x)
					      && event.getY()  >  (y-(screenHeight * 25 / 100)) && event.getY()  <   ((screenHeight * 25 / 100)+y))
					       {
					    	  // Within 20% of the width and 25% of the height of the centre, the
					    	  // push is diagonal away from the touch. A touch exactly on a centre
					    	  // line matches none of the four branches.
					    	  if(event.getX()<x && event.getY()<y)
					    	  {
					    	    balloons.get(i).setMoveX(0.5f);
					            balloons.get(i).setMoveY(0.5f);     
					    	  }
					    	   else
					    		   if(event.getX()>x && event.getY()<y)
					    		   {
					    			   balloons.get(i).setMoveX(-0.5f);
							           balloons.get(i).setMoveY(0.5f);  
					    		   }
					    		  else
					    			  if(event.getX()<x && event.getY()>y)
					    			  {
					    				   balloons.get(i).setMoveX(0.5f);
								           balloons.get(i).setMoveY(-0.5f);  
					    			  }
						    		 else
						    			 if(event.getX()>x && event.getY()>y)
						    			 {
						    				 balloons.get(i).setMoveX(-0.5f);
									         balloons.get(i).setMoveY(-0.5f);
	    		   
						    			 }
					    	    
					       }
				
					   	 
				}
			}
		}
	}
}
