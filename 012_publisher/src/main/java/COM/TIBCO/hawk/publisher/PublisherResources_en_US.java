package COM.TIBCO.hawk.publisher;

/**
 * This bundle provides the default English localized resource strings for
 * the alert publisher package.
 *
 * @see PublisherResources
 */

public class PublisherResources_en_US
        extends PublisherResources {
}
