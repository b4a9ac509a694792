/*
 * Moves an object image around a hole-in view by device tilt and ends the round when the object
 * falls into a hole or reaches a goal. Each sensor event maps the first two sensor values to
 * screen axes by display rotation, shifts and clamps the object's percent position, re-lays out
 * the object, holes and goals, then tests holes before goals while the running flag is set. A hit
 * unregisters this listener, clears the flag and runs that item's action.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;

public final class AccelHoleListener
  implements SensorEventListener
{
  private MOMLUIAccelHoleIn hole;

  public AccelHoleListener(MOMLUIAccelHoleIn hole)
  {
    this.hole = hole;
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public final void onSensorChanged(SensorEvent event)
  {
    // Rotations 0 and 180 use the raw sensor x and y.
    float tiltX = event.values[0];
    float tiltY = event.values[1];
    // Read on every event, so a rotation change applies from the next reading.
    int rotation = ((WindowManager)this.hole.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    // Map the sensor axes onto the screen axes for landscape rotations
    if (rotation == Surface.ROTATION_90)
    {
      tiltX = -event.values[1];
      tiltY = event.values[0];
    }
    else if (rotation == Surface.ROTATION_270)
    {
      tiltX = event.values[1];
      tiltY = -event.values[0];
    }
    // Dividing by 9.8, one standard gravity, makes a full g move the object 5 percent per event: a
    // tiltX of 4.9 lowers leftPercent by 2.5, and a positive tiltY moves the object down.
    MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent -= 5.0F * (tiltX / 9.8F);
    MOMLUIAccelHoleIn.getObjectImage(hole).topPercent += 5.0F * (tiltY / 9.8F);
    // Clamps left to the range 0 to 100 minus width: with widthPercent 10, 97 becomes 90 and -3
    // becomes 0; the max runs last, so an object wider than the view ends at 0.
    MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent = Math.min(MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent, 100.0F - MOMLUIAccelHoleIn.getObjectImage(hole).widthPercent);
    MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent = Math.max(MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent, 0.0F);
    MOMLUIAccelHoleIn.getObjectImage(hole).topPercent = Math.min(MOMLUIAccelHoleIn.getObjectImage(hole).topPercent, 100.0F - MOMLUIAccelHoleIn.getObjectImage(hole).heightPercent);
    MOMLUIAccelHoleIn.getObjectImage(hole).topPercent = Math.max(MOMLUIAccelHoleIn.getObjectImage(hole).topPercent, 0.0F);
    MOMLUIAccelHoleIn.getObjectImage(hole).layout();
    // Holes and goals are laid out again too, so they follow the view's current pixel size.
    for (int i = 0; i < MOMLUIAccelHoleIn.getHoles(hole).size(); i++)
      ((HoleItem)MOMLUIAccelHoleIn.getHoles(hole).get(i)).layout();
    for (int i = 0; i < MOMLUIAccelHoleIn.getGoals(hole).size(); i++)
      ((HoleItem)MOMLUIAccelHoleIn.getGoals(hole).get(i)).layout();
    // The object overlaps a hole's area shrunk by its margin
    if (MOMLUIAccelHoleIn.isRunning(hole))
    {
      // With a hole at left 40, width 20 and margin 5, a hit needs the object's right edge past 45
      // and its left edge before 55, and the same on the vertical axis.
      for (int i = 0; i < MOMLUIAccelHoleIn.getHoles(hole).size(); i++)
      {
        HoleItem holeItem = (HoleItem)MOMLUIAccelHoleIn.getHoles(hole).get(i);
        if ((MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent + MOMLUIAccelHoleIn.getObjectImage(hole).widthPercent > holeItem.leftPercent + holeItem.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent < holeItem.leftPercent + holeItem.widthPercent - holeItem.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent + MOMLUIAccelHoleIn.getObjectImage(hole).heightPercent > holeItem.topPercent + holeItem.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent < holeItem.topPercent + holeItem.heightPercent - holeItem.margin))
        {
          // Clearing the flag here also keeps the goal check below from running after a hole hit.
          MOMLUIAccelHoleIn.getSensorManager(hole).unregisterListener(this);
          MOMLUIAccelHoleIn.clearRunning(hole);
          this.hole.runAction(holeItem.action);
        }
      }
    }
    // The object lies inside a goal's area grown by its margin
    if (MOMLUIAccelHoleIn.isRunning(hole))
    {
      // With a goal at left 40, width 20 and margin 5, the object's left must be at least 35 and
      // its right edge strictly below 65, and the same vertically.
      for (int i = 0; i < MOMLUIAccelHoleIn.getGoals(hole).size(); i++)
      {
        HoleItem goal = (HoleItem)MOMLUIAccelHoleIn.getGoals(hole).get(i);
        if ((MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent >= goal.leftPercent - goal.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).leftPercent + MOMLUIAccelHoleIn.getObjectImage(hole).widthPercent < goal.leftPercent + goal.widthPercent + goal.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent >= goal.topPercent - goal.margin) && (MOMLUIAccelHoleIn.getObjectImage(hole).topPercent + MOMLUIAccelHoleIn.getObjectImage(hole).heightPercent < goal.topPercent + goal.heightPercent + goal.margin))
        {
          MOMLUIAccelHoleIn.getSensorManager(hole).unregisterListener(this);
          MOMLUIAccelHoleIn.clearRunning(hole);
          this.hole.runAction(goal.action);
        }
      }
    }
  }
}
