/*
 * FrameLayout that measures normally first and then, when a positive aspect ratio is set, measures
 * again with exact sizes computed from the first result and the mode. The mode comes from the
 * layout attribute or from setMode, which requests a new layout; setAspectRatio only stores the
 * ratio for the next measure pass. Mode 0, mode 3 and unlisted values fit the ratio inside the
 * area, 1 keeps the width, 2 keeps the height, 4 to 7 use fixed ratios, and 8 fills the area. Each
 * sizing step also has LayoutRunner post itself, and it only clears its pending flag.
 */
package tv.fennovio.player.view;

import app.support.MiscUtilsKt;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class AspectRatioLayout extends FrameLayout {
      public static final int DEFAULT_MODE;
      private final AspectRatioLayout.LayoutRunner layoutRunner;
      private int mode = 0;
      private float aspectRatio;

      static {
         DEFAULT_MODE = 0;
      }

      public void setAspectRatio(float aspectRatio) {
         if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
         }

      }

      public void setMode(int mode) {
         if (this.mode != mode) {
            this.mode = mode;
            this.requestLayout();
         }

      }

      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         // A ratio of zero or below keeps the plain measurement from the first pass.
         if (this.aspectRatio <= 0.0F) {
            return;
         }
         int originW = this.getMeasuredWidth();
         int originH = this.getMeasuredHeight();
         // A zero height makes viewRatio infinite, or NaN if the width is also zero; the
         // deformation test below is then false, so modes 0 and 8 take their else branches.
         float viewRatio = (float)originW / (float)originH;
         // Positive when the target is wider than the view: at 1920x1080, viewRatio is about 1.78,
         // and a ratio of 2.35 gives about 0.32.
         float aspectDeformation = this.aspectRatio / viewRatio - 1.0F;
         int size;
         switch(this.mode) {
         // Fits inside the view. For 1920x1080 at ratio 2.35, the width stays and the height
         // becomes (int)(1920 / 2.35) = 817; a ratio narrower than the view keeps the height.
         case 0:
            if (aspectDeformation > 0.0F) {
               size = (int)((float)originW / this.aspectRatio);
               this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
               super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
            } else {
               size = (int)((float)originH * this.aspectRatio);
               this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
               super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(originH, 1073741824));
            }
            break;
         case 1:
            // Keeps the width whatever the height, so the result can be taller than the view:
            // 1920x1080 at ratio 1.33 gives height (int)(1920 / 1.33) = 1443.
            size = (int)((float)originW / this.aspectRatio);
            this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
            break;
         case 2:
            // Keeps the height; at 1920x1080 a ratio of 2.35 gives width 2538, wider than the
            // view.
            size = (int)((float)originH * this.aspectRatio);
            this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(originH, 1073741824));
            break;
         // Modes 4 to 7 use their own fixed ratio and read aspectRatio only through the positive
         // check above; each returns from inside its loop.
         case 4:
            // 16:10, shrinking the width by 1% until the height fits
            while(true) {
               // 0.625 is 10/16. At 1920x1080 the first height of 1200 is too tall, and eleven
               // truncated 1% steps take the width to 1714 and the height to 1071.
               size = (int)((float)originW * 0.625F);
               if (size <= originH) {
                  this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
                  super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
                  return;
               }

               // Truncation makes each step remove at least one pixel, so the loop ends at the
               // latest when the width reaches 0.
               originW = (int)((double)originW - (double)originW * 0.01D);
            }
         case 5:
            // 16:9
            while(true) {
               // 0.5625 is 9/16; a 1920x1080 area fits at once, since 1920 × 0.5625 is exactly
               // 1080.
               size = (int)((float)originW * 0.5625F);
               if (size <= originH) {
                  this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
                  super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
                  return;
               }

               originW = (int)((double)originW - (double)originW * 0.01D);
            }
         case 6:
            // 4:3
            while(true) {
               size = (int)((float)originW * 0.75F);
               if (size <= originH) {
                  this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
                  super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
                  return;
               }

               originW = (int)((double)originW - (double)originW * 0.01D);
            }
         case 7:
            // 14:9
            while(true) {
               size = (int)((float)originW * 0.64285713F);
               if (size <= originH) {
                  this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
                  super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
                  return;
               }

               originW = (int)((double)originW - (double)originW * 0.01D);
            }
         case 8:
            // Fills the area instead of fitting: the side that would shrink in mode 0 is kept and
            // the other side grows, so 1920x1080 at 2.35 measures 2538x1080.
            if (aspectDeformation > 0.0F) {
               size = (int)((float)originH * this.aspectRatio);
               this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
               super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(originH, 1073741824));
            } else {
               size = (int)((float)originW / this.aspectRatio);
               this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
               super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
            }
            break;
         default:
            if (aspectDeformation > 0.0F) {
               size = (int)((float)originW / this.aspectRatio);
               this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
               super.onMeasure(View.MeasureSpec.makeMeasureSpec(originW, 1073741824), View.MeasureSpec.makeMeasureSpec(size, 1073741824));
            } else {
               size = (int)((float)originH * this.aspectRatio);
               this.layoutRunner.scheduleLayout(this.aspectRatio, viewRatio, true);
               super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(originH, 1073741824));
            }
         }

      }

   public AspectRatioLayout(Context context, AttributeSet attrs) {
         super(context, attrs);
         this.layoutRunner = new AspectRatioLayout.LayoutRunner();
         if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, MiscUtilsKt.SINGLE_ATTRS, 0, 0);

            try {
               // Index 0 of SINGLE_ATTRS sets the starting mode, 0 when absent; recycle in finally
               // releases the TypedArray even if reading throws.
               this.mode = a.getInt(0, 0);
            } finally {
               a.recycle();
            }
         }

   }

      private final class LayoutRunner implements Runnable {
         private boolean pending;

      public void run() {
         this.pending = false;
      }

         /**
          * Posts this runnable at most once until it runs, so repeated measure passes queue only
          * one callback.
          */
         public void scheduleLayout( float aspectRatio,  float viewRatio, boolean rederect) {
            if (!this.pending) {
               this.pending = true;
               AspectRatioLayout.this.post( this);
            }

         }

      }


}
