/*
 * Stacks a memory component and a resources monitor in a BorderLayout, one in the north and one in
 * the south, and memoryPositionUp chooses which one is on top. Each setter removes the previous
 * component, adds the new one in its region, resizes both with checkSizes and then revalidates.
 * Flipping the position re-runs both setters with the current components, so the two swap regions.
 */
package it.milevo.app.redux.awt;

import it.milevo.util.app.ResourcesMonitorComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Componente che assembla MemoryComponent a  ResourcesMonitorComponent,
 * che dispongo, in vario modo
 */
public class MemoryAndResourcesComponent extends Container
{
    MemoryComponent memCmp;

    ResourcesMonitorComponent resCmp;

    Frame frame;

    private boolean memoryPositionUp = true;


    public MemoryAndResourcesComponent()
    {
        BorderLayout layout = new BorderLayout();
        setLayout(layout);
    }


    public MemoryAndResourcesComponent(Frame frame)
    {
        this();
        this.frame = frame;
    }


    public MemoryAndResourcesComponent(Frame frame, MemoryComponent memCmp, ResourcesMonitorComponent resCmp)
    {
        this(frame);
        setMemoryComponent(memCmp);
        setResourcesMonitorComponent(resCmp);
    }


    public void setMemoryComponent(MemoryComponent memCmp)
    {
        if (this.memCmp != null)
        {
            remove(this.memCmp);
        }

        this.memCmp = memCmp;
        // A null argument only removes the old component, and checkSizes then gives the other
        // component the full height.
        if (memCmp != null)
        {
            memCmp.setBorderThin(1);
            add(memCmp, memoryPositionUp ? BorderLayout.NORTH : BorderLayout.SOUTH);
        }
        checkSizes();
        validate();
    }


    public void setResourcesMonitorComponent(ResourcesMonitorComponent resCmp)
    {
        if (this.resCmp != null)
        {
            remove(this.resCmp);
        }

        this.resCmp = resCmp;
        if (resCmp != null)
        {
            resCmp.setBorder(1);
            add(resCmp, memoryPositionUp ? BorderLayout.SOUTH : BorderLayout.NORTH);
        }
        checkSizes();
        validate();
    }


    void checkSizes()
    {
        if (memCmp != null)
        {
            // When both components are present the height is split evenly; otherwise the one
            // present gets all of it. For example, height 101 with both gives 50 to each, by
            // integer division.
            memCmp.setSize(getWidth(), getHeight() / (resCmp != null ? 2 : 1) );
        }
        if (resCmp != null)
        {
            resCmp.setSize(getWidth(), getHeight() / (memCmp != null ? 2 : 1) );
        }
    }


    public void repaint()
    {
        // Sizes are recomputed on every repaint so that they follow the container's current
        // height.
        checkSizes();
        super.repaint();
    }


    public boolean isMemoryPositionUp()
    {
        return memoryPositionUp;
    }


    public void setMemoryPositionUp(boolean memoryPositionUp)
    {
        this.memoryPositionUp = memoryPositionUp;
        // Re-adding the same components moves each one into its new region; the memory component
        // goes first, then the resources monitor.
        setMemoryComponent(memCmp);
        setResourcesMonitorComponent(resCmp);
        validate();
        repaint();

    }


    /**
     * Demo that shows both components in a 200 x 100 frame and starts the memory component after
     * one second. It then swaps their positions every ten seconds, ten times.
     */
    public static void main(String[] args)
    {
        JFrame fr = new JFrame();
        MemoryComponent mc = new MemoryComponent(fr);
        ResourcesMonitorComponent rc = new ResourcesMonitorComponent(fr);
        MemoryAndResourcesComponent mrc = new MemoryAndResourcesComponent(fr, mc, rc);
        fr.add(mrc);

        fr.setSize(200, 100);
        fr.show();
        try
        {
            Thread.currentThread().sleep(1000);
        }
        catch (Exception e)
        {
        };
        mc.start();
        for (int i = 0; i < 10; i++)
        {
            try
            {
                Thread.currentThread().sleep(10000);
            }
            catch (Exception e)
            {
            };
            mrc.setMemoryPositionUp(!mrc.isMemoryPositionUp());
        }
    }

}
