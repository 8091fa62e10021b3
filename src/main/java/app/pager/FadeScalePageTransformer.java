/*
 * Page animation for ViewPager2, where position is 0 for the centred page, -1 for one page to the
 * left and +1 for one page to the right. The page leaving to the right fades out and shrinks
 * slightly, held in place by an opposite translation. The page on the left stays full size and
 * opaque; pages further away are dimmed or hidden.
 */
package app.pager;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class FadeScalePageTransformer implements ViewPager2.PageTransformer
{
   @Override
   public void transformPage(View page, float position)
   {
      final float MIN_SCALE = 0.97f;

      final float MIN_ALPHA = 0.4f;

      int pageWidth = page.getWidth();

      if (position < -1)
      {
         page.setAlpha(MIN_ALPHA);
      }
      else if (position <= 0)
      {
         page.setAlpha(1);
         page.setTranslationX(0);
         page.setScaleX(1);
         page.setScaleY(1);
      }
      else if (position <= 1)
      {
         float scalePosition;
         float scaleFactor;

         // Example at position 0.5: alpha 0.5, translationX -pageWidth/2, scale 0.97 + 0.03 * 0.5
         // = 0.985.
         page.setAlpha(1 - position);

         page.setTranslationX(pageWidth * -position);

         // Scale the page down (between MIN_SCALE and 1)
         scalePosition = (1 - Math.abs(position));

         scaleFactor = MIN_SCALE + ((1 - MIN_SCALE) * scalePosition);

         page.setScaleX(scaleFactor);
         page.setScaleY(scaleFactor);
      }
      else
      {
         page.setAlpha(0);
      }
   }
}
