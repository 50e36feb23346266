/*
 * Keeps configured hot keys by button name: a Hashtable holds the HotKey objects, one Vector keeps
 * every name in insertion order and another keeps the visible names. addHotKey and removeHotKey
 * update all three together.
 */
package it.milevo.app.redux.application.bean;

import java.util.Hashtable;
import java.util.Vector;

public class HotKeysInfos
{
  protected Hashtable hotKeys;
  protected Vector allHotKeysNames;
  protected Vector visibleHotKeysNames;
  protected String version   = "0";

  public HotKeysInfos()
  {
    allHotKeysNames     = new Vector();
    visibleHotKeysNames = new Vector();
    hotKeys             = new Hashtable();
  }
  public void setVersion( String version )
  {
    this.version = version;
  }

  public String getVersion()
  {
    return version;
  }

  public int getVisibleCount()
  {
    return visibleHotKeysNames.size();
  }

  /**
   * Re-adding a name first removes it everywhere, so it moves to the end and takes its visibility
   * from this call only. Hashtable rejects a null button name.
   */
  public void addHotKey(final HotKey hotKey, final boolean visible)
  {
    if (allHotKeysNames.contains( hotKey.getButtonName() ))
    {
      removeHotKey( hotKey.getButtonName() );
    }

    allHotKeysNames.add(hotKey.getButtonName());
    hotKeys.put(hotKey.getButtonName(), hotKey);

    if (visible)
    {
      visibleHotKeysNames.add(hotKey.getButtonName());
    }
  }

  public HotKey getHotKey( final String name )
  {
    return (HotKey)hotKeys.get( name );
  }

  public void removeHotKey(final String name)
  {
    allHotKeysNames.removeElement(name);
    visibleHotKeysNames.removeElement(name);
    hotKeys.remove(name);
  }

  /**
   * Trims the query but not stored names: contains(" K1 ") finds K1.
   */
  public boolean contains(final String hkName)
  {
    return allHotKeysNames.contains(hkName.trim());
  }

  public Vector getAllHotKeysNames()
  {
    return allHotKeysNames;
  }

  public Vector getVisibleHotKeysNames()
  {
    return visibleHotKeysNames;
  }
}
