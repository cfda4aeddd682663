/*
 * Paints a loading screen: a dark radial gradient, a row of eight ringed dots with a glow moving
 * left to right, and a spaced-out caption. A ValueAnimator runs 0 to 8 every 2.3 s without end,
 * and its updates go to a FrameUpdateListener given this view. onDraw reads phase to place the
 * glow. updateAnimation creates the animator only while the view is attached, its window is
 * visible and it is shown, and cancels it otherwise. Attach, detach and window-visibility
 * callbacks keep that in step. Sizes scale from a 1280×720 layout.
 */
package app.live;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elvonex.xtream.LiveActivity;

import anim.FrameUpdateListener;

public final class LoadingSpinnerView extends View {
      public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      public ValueAnimator animator;
      public float phase;
      public RadialGradient gradient;

      public LoadingSpinnerView(LiveActivity activity) {
          super(activity);
          setContentDescription("Loading");
      }

      public final void updateAnimation() {
          // The null check keeps repeated calls from starting a second animator.
          if (isAttachedToWindow() && getWindowVisibility() == VISIBLE && isShown()) {
              if (animator == null) {
                  animator = ValueAnimator.ofFloat(0f, 8f);
                  animator.setDuration(2300L);
                  animator.setInterpolator(new LinearInterpolator());
                  animator.setRepeatCount(ValueAnimator.INFINITE);
                  animator.addUpdateListener(new FrameUpdateListener(this, 1));
                  animator.start();
              }
          } else if (animator != null) {
              animator.cancel();
              // Clearing the field lets the next visible call build a fresh animator.
              animator = null;
          }
      }

      @Override public final void onAttachedToWindow() {
          super.onAttachedToWindow();
          updateAnimation();
      }

      @Override public final void onDetachedFromWindow() {
          if (animator != null) {
              animator.cancel();
              animator = null;
          }
          super.onDetachedFromWindow();
      }

      @Override public final void onWindowVisibilityChanged(int visibility) {
          super.onWindowVisibilityChanged(visibility);
          updateAnimation();
      }

      @Override public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
          // The radius is 0.52 of the longer side and at least 1, because RadialGradient rejects a
          // radius of zero or less; 1920×1080 gives 998.4.
          float radius = Math.max(1f, Math.max(width, height) * 0.52f);
          gradient = new RadialGradient(
              width / 2f, height / 2f, radius,
              new int[] {0xff353535, 0xff171717, 0xff000000},
              null,
              Shader.TileMode.CLAMP
          );
      }

      @Override public final void onDraw(Canvas canvas) {
          super.onDraw(canvas);
          paint.setShader(gradient);
          canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
          // The shader is cleared so the dots and caption use plain colours.
          paint.setShader(null);

          // The smaller axis ratio keeps proportions: 1920×1080 gives 1.5, so rings of 16.5 px
          // spaced 48 px apart.
          float scale = Math.min(getWidth() / 1280f, getHeight() / 720f);
          float outerRadius = 11f * scale;
          float spacing = 32f * scale;
          float cx = getWidth() / 2f;
          float cy = getHeight() / 2f;
          for (int i = 0; i < 8; i++) {
              // Adding 8 keeps the operand positive, since Java's % keeps the sign. At phase 3.4,
              // dot 3 has age 0.4 and glow 0.8, dot 2 has 0.3, and dot 4 has age 7.4 and no glow.
              float age = (phase - i + 8f) % 8f;
              float glow = age < 2f ? 1f - age / 2f : 0f;

              paint.setStyle(Paint.Style.STROKE);
              paint.setStrokeWidth(Math.max(1f, 1.7f * scale));
              paint.setColor(0xff997019);
              // Offsets from -3.5 to 3.5 spacings centre the eight dots on cx.
              float x = cx + (i - 3.5f) * spacing;
              canvas.drawCircle(x, cy, outerRadius, paint);

              if (glow > 0f) {
                  paint.setStyle(Paint.Style.FILL);
                  // The glow's strength becomes the fill alpha, from 255 down to 0.
                  paint.setColor(Color.argb((int)(255f * glow), 0xff, 0xb7, 0x00));
                  canvas.drawCircle(x, cy, outerRadius * 0.72f, paint);
              }
          }

          paint.setStyle(Paint.Style.FILL);
          paint.setColor(0xffffbe19);
          paint.setTextAlign(Paint.Align.CENTER);
          paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
          paint.setTextSize(10f * scale);
          canvas.drawText("L O A D I N G . . .", cx, cy + 34f * scale, paint);
      }
  }
