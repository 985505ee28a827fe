/*
 * Carrier of a force-update flag together with the text and link that accompany it, held in public
 * final fields set once in the constructor.
 */
package no.syrorix.mobillett.model;

public class ForceUpdate {

    public final boolean forceUpdate;
    public final String forceUpdateText;
    public final String forceUpdateLink;

    public ForceUpdate(boolean forceUpdate, String forceUpdateText, String forceUpdateLink)
    {
      this.forceUpdate = forceUpdate;
      this.forceUpdateText = forceUpdateText;
      this.forceUpdateLink = forceUpdateLink;
    }

}
