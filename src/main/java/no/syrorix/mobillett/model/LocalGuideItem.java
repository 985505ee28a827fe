package no.syrorix.mobillett.model;

/**
 * A row of the local guide list. The guide has no content yet, so the item carries no data.
 */
public class LocalGuideItem {
}
