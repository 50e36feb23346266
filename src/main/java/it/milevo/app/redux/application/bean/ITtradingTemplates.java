/*
 * Keeps named templates and named workspaces, each as an ordered name list paired with a Hashtable
 * from name to content, plus a default template name. The add, remove and rename methods change
 * the list and the table together. The set methods replace one side alone, so callers must keep
 * both sides consistent.
 */
package it.milevo.app.redux.application.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ITtradingTemplates
{
  private List<String> templateNamesList = new ArrayList<>();
  private Hashtable<String, HashMap> templates = new Hashtable<>();
  private String defaultTemplateName;

  private List<String> workspaceNamesList = new ArrayList<>();
  private Hashtable<String, ITtradingInfo> workspaces = new Hashtable<>();

  public ITtradingTemplates()
  {
  }

  public List<String> getTemplateNamesList()
  {
    return templateNamesList;
  }

  public void setTemplateNamesList( final List<String> templateNamesList )
  {
    this.templateNamesList = templateNamesList;
  }

  /**
   * No duplicate check: adding a name twice lists it twice, while the table keeps only the last
   * template.
   */
  public void addTemplate( final String templateName, final HashMap template )
  {
    templateNamesList.add( templateName );
    templates.put( templateName, template );
  }

  /**
   * List.remove drops only the first matching name; the default is cleared when it is the removed
   * name.
   */
  public void removeTemplate( final String templateName )
  {
    templateNamesList.remove( templateName );
    templates.remove( templateName );

    // vando via il default metto questo a null
    if ( templateName.equals( defaultTemplateName ) ) {
      setDefaultTemplateName( null );
    }
  }

  /**
   * Reads the template and the default flag before calling removeTemplate, which discards both;
   * the renamed entry moves to the end of the list. An unknown old name yields a null template,
   * which Hashtable.put rejects with NullPointerException.
   */
  public void renameTemplate( final String oldTemplateName, final String newTemplateName )
  {
    HashMap template = templates.get( oldTemplateName );

    boolean wasDefault = oldTemplateName.equals( defaultTemplateName );
    removeTemplate( oldTemplateName );
    addTemplate( newTemplateName, template );

    if ( wasDefault ) {
      setDefaultTemplateName( newTemplateName );
    }

  }

  public Hashtable getTemplates()
  {
    return templates;
  }

  public void setTemplates( final Hashtable templates )
  {
    this.templates = templates;
  }

  public String getDefaultTemplateName()
  {
    return defaultTemplateName;
  }

  public void setDefaultTemplateName( final String defaultTemplateName )
  {
    this.defaultTemplateName = defaultTemplateName;
  }

  public List<String> getWorkspaceNamesList()
  {
    return workspaceNamesList;
  }

  public void setWorkspaceNamesList( final List<String> workspaceNamesList )
  {
    this.workspaceNamesList = workspaceNamesList;
  }

  public Hashtable<String, ITtradingInfo> getWorkspaces()
  {
    return workspaces;
  }

  public void setWorkspaces( final Hashtable<String, ITtradingInfo> workspaces )
  {
    this.workspaces = workspaces;
  }

  public void addWorkspace(final String workspaceName, final ITtradingInfo info)
  {
    workspaceNamesList.add( workspaceName );
    workspaces.put( workspaceName, info );
  }

  public void removeWorkspace( final String workspaceName )
  {
    workspaceNamesList.remove( workspaceName );
    workspaces.remove( workspaceName );
  }

  /**
   * Same steps as renameTemplate, with no default to carry over.
   */
  public void renameWorkspace( final String oldWorkspaceName, final String newWorkspaceName )
  {
    ITtradingInfo info = workspaces.get( oldWorkspaceName );

    removeWorkspace( oldWorkspaceName );
    addWorkspace( newWorkspaceName, info );
  }
}
