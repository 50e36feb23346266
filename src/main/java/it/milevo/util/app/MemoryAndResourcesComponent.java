/*
 * Stacks a memory bar and a resources monitor in one BorderLayout container, with the memory bar
 * at NORTH and the monitor at SOUTH, or the reverse, as memoryPositionUp chooses. Each setter
 * detaches the previous child, attaches the new one with the current placement and resizes both
 * children. Swapping the placement just runs both setters again.
 */
package it.milevo.util.app;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;

public class MemoryAndResourcesComponent extends Container {

  MemoryComponent memCmp;
  ResourcesMonitorComponent resCmp;
  Frame frame;


  public MemoryAndResourcesComponent() {
    BorderLayout layout = new BorderLayout();
    setLayout(layout);
  }

  public MemoryAndResourcesComponent(Frame frame) {
    this();
    this.frame=frame;
  }

  public MemoryAndResourcesComponent(Frame frame, MemoryComponent memCmp, ResourcesMonitorComponent resCmp) {
    this(frame);
    setMemoryComponent(memCmp);
    setResourcesMonitorComponent(resCmp);
  }

  /**
   * Passing null only removes the current memory bar; the remaining child is then sized to the
   * full height.
   */
  public void setMemoryComponent(MemoryComponent memCmp){
    if (this.memCmp!=null) remove(this.memCmp);
    this.memCmp=memCmp;
    if (memCmp!=null) {
      memCmp.setBorderThin(1);
      add(memCmp, memoryPositionUp?BorderLayout.NORTH:BorderLayout.SOUTH);
    }
    checkSizes();
    this.validate();
  }

  public void setResourcesMonitorComponent(ResourcesMonitorComponent resCmp){
    if (this.resCmp!=null) remove(this.resCmp);
    this.resCmp=resCmp;
    if (resCmp!=null) {
      resCmp.setBorder(1);
      add(resCmp, memoryPositionUp?BorderLayout.SOUTH:BorderLayout.NORTH);
    }
    checkSizes();
    this.validate();
  }

  /**
   * Splits the height evenly when both children exist, so a 200x100 container gives each child
   * 200x50, while a lone child gets 200x100. Runs again on every repaint so the sizes follow the
   * container.
   */
  void checkSizes() {
    if (memCmp!=null) {
      memCmp.setSize(getWidth(),getHeight()/(resCmp!=null?2:1));
    }
    if (resCmp!=null) {
      resCmp.setSize(getWidth(),getHeight()/(memCmp!=null?2:1));
    }
  }

  public void repaint() {
    checkSizes();
    super.repaint();
  }

  private boolean memoryPositionUp = true;

  public boolean isMemoryPositionUp() {return memoryPositionUp;}

  /**
   * Re-adding both children makes the layout pick up the swapped NORTH/SOUTH constraints.
   */
  public void setMemoryPositionUp(boolean memoryPositionUp) {
    this.memoryPositionUp = memoryPositionUp;
    setMemoryComponent(memCmp);
    setResourcesMonitorComponent(resCmp);
    validate();
    repaint();
  }

  /**
   * Demo that starts sampling one second after the frame is shown, then swaps the two children
   * every ten seconds, ten times.
   */
  public static void main(String[] args) {
    JFrame frame=new JFrame();
    MemoryComponent memCmp=new MemoryComponent(frame);
    ResourcesMonitorComponent resCmp=new ResourcesMonitorComponent(frame);
    MemoryAndResourcesComponent memAndResCmp=new MemoryAndResourcesComponent(frame, memCmp, resCmp);
    frame.add(memAndResCmp);
    frame.setSize( 200, 100);
    frame.show();
    try {
      Thread.currentThread().sleep(1000);
    } catch (Exception e) {}
    memCmp.start();
    for (int i = 0; i < 10; i++) {
      try {
        Thread.currentThread().sleep(10000);
      } catch (Exception e) {}
      memAndResCmp.setMemoryPositionUp(!memAndResCmp.isMemoryPositionUp());
    }
  }
}
