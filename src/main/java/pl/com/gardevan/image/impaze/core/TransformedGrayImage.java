/*
 * Reads pixels of a gray image through a perspective transformation. getPixel maps the given
 * coordinates, rounds the mapped position and reads the pixel there. The transformToOriginal
 * methods return the mapped point itself. All getPixel calls on one instance share a single
 * scratch point, so concurrent calls would overwrite each other's result.
 */
package pl.com.gardevan.image.impaze.core;

import pl.com.gardevan.image.impaze.math.MathUtils;
import pl.com.gardevan.image.impaze.math.PerspectiveTransformation;
import pl.com.gardevan.image.impaze.math.Point;
import pl.com.gardevan.image.impaze.math.PointEditable;

public class TransformedGrayImage {
   private final GrayImage image;
   private final PerspectiveTransformation transformation;

   /**
    * Reused by every getPixel call, so sampling does not allocate a new point.
    */
   private final PointEditable tempPoint;

   public TransformedGrayImage(GrayImage image, PerspectiveTransformation transformation) {
      this.image = image;
      this.transformation = transformation;
      this.tempPoint = new PointEditable();
   }

   /**
    * Rounds half up, e.g. mapped (2.5, 3.4) reads pixel (3, 3).
    */
   public int getPixel(float x, float y) {
      transformation.transform(x, y, tempPoint);
      int xx = MathUtils.round(tempPoint.getX());
      int yy = MathUtils.round(tempPoint.getY());
      return image.getIntV(xx, yy);
   }
   
   public Point transformToOriginal(Point p) {
      return transformation.transform(p);
   }

   public Point transformToOriginal(float x, float y) {
      return transformation.transform(x, y);
   }
}
