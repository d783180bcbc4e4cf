package fi.alrezo.cs.seco.onki;

import fi.alrezo.cs.seco.onki.model.OnkiId;

public interface URIMaster {
    
    /** The RDF name space and its type property */
    public static final String NS_RDF =
        "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    /**
     * Same text as NS_RDF followed by "type", kept whole so callers need no concatenation.
     */
    public static final String PROP_RDF_TYPE
        = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

    /** The bag for Group URIs */
    public static final String GROUP_BAG_URI = "http://my.bag/group#bag";

    /** The bag for Concept URIs */
    public static final String CONCEPT_BAG_URI = "http://my.bag/concept#bag";

    /** The name space for Groups */
    public static final String NS_GROUP = "http://gro.up/grp#";
    /** The property connecting a group to its name */
    public static final String PROP_GROUP_GROUPNAME =
        "http://gro.up/grp#groupname";
    /** The property connecting a group to its Changerequest-sequence */
    public static final String PROP_GROUP_CRSEQ = "http://gro.up/grp#crseq";
    /** The property connecting a group to its caretaker */
    public static final String PROP_GROUP_CARETAKER = 
        "http://gro.up/grp#caretaker";
    /** The property connecting a group to its Version-sequence */
    public static final String PROP_GROUP_VERSIONSEQ = 
        "http://gro.up/grp#versionseq";
    /** The only rdf:type needed for groups */
    public static final String TYPE_GROUP = "http://gro.up/grp#Group";
    /** The rdf:type-value for group versions */
    public static final String TYPE_GROUPVERSION = 
        "http://gro.up/grp#GroupVersion";

    /** The name space for Versions */
    public static final String NS_VERSION = "http://ver.si/on#";
    /** The property connecting a version to its versionid */
    public static final String PROP_VERSION_VERSIONID =
        "http://ver.si/on#versionid";
    /** The property connecting a version to its Conceptbag */
    public static final String PROP_VERSION_CONCEPTBAG =
        "http://ver.si/on#conceptbag";
    /** The property connecting a version to its Changeseq */
    public static final String PROP_VERSION_CHANGESEQ =
        "http://ver.si/on#changeseq";
    /** The property defining the state of the version */
    public static final String PROP_VERSION_STATE =
        "http://ver.si/on#state";

    /** The name space for Concepts */
    public static final String NS_CONCEPT = "http://con.ce/pt#";
    /** The property connecting a concept to its homegroup */
    public static final String PROP_CONCEPT_HOMEGROUP =
        "http://con.ce/pt#homegroup";
    /** The property connecting a concept to its proxyfor */
    public static final String PROP_CONCEPT_PROXYFOR = 
        "http://con.ce/pt#proxyfor";
    /** The property connecting a concept to its version-sequence */
    public static final String PROP_CONCEPT_VERSIONSEQ =
        "http://con.ce/pt#versionseq";
    /** The only rdf:type needed for concepts */
    public static final String TYPE_CONCEPT = "http://con.ce/pt#Concept";
    /** The rdf:type-value for concept versions */
    public static final String TYPE_CONCEPTVERSION = 
        "http://con.ce/pt#ConceptVersion";

    /** The name space for Proxies */
    public static final String NS_PROXY = "http://pro.xy/proxy#";
    /** The property connecting a proxy to its proxyfor */
    public static final String PROP_PROXY_PROXYFOR = 
        "http://pro.xy/proxy#proxyfor";
    /** The property connecting a proxy to its versionid */
    public static final String PROP_PROXY_VERSIONID =
        "http://pro.xy/proxy#versionid";
    /** The property connecting a proxy to its version-sequence */
    public static final String PROP_PROXY_VERSIONSEQ =
        "http://pro.xy/proxy#versionseq";

    /** The name space for Changes */
    public static final String NS_CHANGE = "http://ch.an/ge#";
    /** The only rdf:type needed for changes */
    public static final String TYPE_CHANGE = "http://ch.an/ge#Change";

    /** The name space for ChangeRequests */
    public static final String NS_CHANGEREQUEST = "http://chan.ge/req#";
    /** The only rdf:type needed for ChangeRequests */
    public static final String TYPE_CHANGEREQUEST = "http://chan.ge/req#CR";
    
    /** Construct an OnkiId for a group with the given name. 
     * @param groupName the name of the group
     * @return An OnkiId containing the group uri for given name
     * and url for owl-group file.
     */
    public OnkiId getGroupId(String groupName);
    /** Construct an OnkiId for a group with the given name
     * with hint for versionseq.
     * @param groupName the name of the group
     * @param versionSequenceName the name of the version-seq
     * @return An OnkiId containing the group uri for given name and url for
     * owl-group file and the uri for the versionseq of the group-version and the 
     * versiostate.
     */
    public OnkiId getGroupVersionId(String groupName, 
                                    String versionSequenceName);
    /** Construct an OnkiId for a concept with the given name. 
     * @param conceptName the name of the concept
     * @return An OnkiId containing the concept uri for given name
     * and url for owl-group file of the homegroup.
     */
    public OnkiId getConceptId(String conceptName);
    /** Construct an OnkiId for a concept version with the given name
     * @param conceptName the name of the concept
     * @param versionSequenceName the name of the version-seq
     * @return An OnkiId containing the concept-version uri for given name 
     * and url for owl-group file of the homegroup.
     */
    public OnkiId getConceptVersionId(String conceptName, 
                                      String versionSequenceName);
    /** Construct an OnkiId for a change with the given name.
     * @param groupName the name of the group
     * @param versionName the name of the version
     * @param changeName the name of the change
     * @return An OnkiId containing the change uri for given name
     * and url for owl-group file of the group.
     */
    public OnkiId getChangeId(String groupName, String versionName,
                              String changeName);
    /** Construct an OnkiId for a changerequest with the given name.
     * @param groupName the name of the group
     * @param versionName the name of the version
     * @param crName the name of the changerequest
     * @return An OnkiId containing the changerequest uri for given name
     * and url for owl-group file of the group.
     */
    public OnkiId getChangeRequestId(String groupName, String versionName,
                                     String crName);
    
    /** Get the uri for the version-sequence 
     * connected to a given group-version
     * @param groupversionid the uri of the group-version
     * @return The uri of the version-seq of the given group-version
     */
    public String getVersionSeqURI(OnkiId groupversionid);

    /** Get the uri for the changerequest-sequence 
     * connected to a given group-version
     * @param groupversionid the uri of the group-version
     * @return The uri of the changerequest-seq of the given group-version
     */
    public String getChangeRequestSeqURI(OnkiId groupversionid);

    /** Get the uri for the concept-bag
     * connected to a given group-version
     * @param groupversionid the uri of the group-version
     * @return The uri of the concept-bag for the given group-version
     */
    public String getGroupVersionConceptBagURI(OnkiId groupversionid);

    /**
     * Returns the URI of the change sequence belonging to the change request identified by CRId.
     */
    public String getChangeSeqURI(OnkiId CRId);

    /**
     * The version id an implementation hands out for the first version of a group, used when no
     * earlier version exists to derive one from.
     */
    public String getDefaultFirstVersionId();

    /**
     * Takes a group URI such as the one carried by getGroupId's result and returns the group name
     * part of it.
     */
    public String getGroupNameFromGroupURI(String groupuri);

    /**
     * Takes a group-version URI and returns the URI of the group it is a version of; the two URIs
     * differ, so they must not be used interchangeably.
     */
    public String getGroupURIFromGroupVersionURI(String versionuri);

    /**
     * Takes a group-version URI and returns only its version id part, not the group.
     */
    public String getVersionIdFromGroupVersionURI(String versionuri);

    /**
     * Takes a concept-version URI and returns the URI of the concept it stands for.
     */
    public String getProxiedURIFromConceptVersionURI(String versionuri);

    /**
     * Takes a concept-version URI and returns only its version id part.
     */
    public String getVersionIdFromConceptVersionURI(String versionuri);

    /**
     * Takes a change URI built by getChangeId and returns the change id part.
     */
    public String getChangeIdFromChangeURI(String changeuri);

    /**
     * Takes a change-request URI built by getChangeRequestId and returns the change request id
     * part.
     */
    public String getCRIDFromCRURI(String CRuri);
}
