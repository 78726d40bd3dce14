/*
 * Builds four tables indexed by ordinal at class load. Two cover attribute keys and number
 * PREV_SIBLING, REPLICATION_DATA, REPLICATION_LAYOUT and REPLICATION_TEMPLATE as 1 to 4. One
 * covers ReplicationLayout values. The last covers attribute keys again but numbers only
 * REPLICATION_DATA and REPLICATION_TEMPLATE. Each table is its own array and keeps 0 for any
 * constant it does not list.
 */
package com.calreren.sdk.box;

import com.calreren.sdk.box.params.JGONodeAttributeKey;

public final class ReplicatorKeySwitchMap {
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey = new int[JGONodeAttributeKey.values().length];
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOReplicatorBox$ReplicationLayout;
    public static final int[] $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$;

    static {
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.REPLICATORBOX_PREV_SIBLING.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE.ordinal()] = 4;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.REPLICATORBOX_PREV_SIBLING.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT.ordinal()] = 3;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE.ordinal()] = 4;
        // Sized from ReplicationLayout.values(), a different enum from the key tables, so it must
        // be indexed with a layout's ordinal: HORIZONTAL gives 1, VERTICAL 2 and CUSTOM 3.
        $SwitchMap$com$calreren$sdk$box$JGOReplicatorBox$ReplicationLayout = new int[JGOReplicatorBox.ReplicationLayout.values().length];
        $SwitchMap$com$calreren$sdk$box$JGOReplicatorBox$ReplicationLayout[JGOReplicatorBox.ReplicationLayout.REPLAYOUT_HORIZONTAL.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$JGOReplicatorBox$ReplicationLayout[JGOReplicatorBox.ReplicationLayout.REPLAYOUT_VERTICAL.ordinal()] = 2;
        $SwitchMap$com$calreren$sdk$box$JGOReplicatorBox$ReplicationLayout[JGOReplicatorBox.ReplicationLayout.REPLAYOUT_CUSTOM.ordinal()] = 3;
        // In this table REPLICATION_DATA is 1 and REPLICATION_TEMPLATE is 2, while the first two
        // tables give them 2 and 4. A number is only meaningful within the table it came from.
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$ = new int[JGONodeAttributeKey.values().length];
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA.ordinal()] = 1;
        $SwitchMap$com$calreren$sdk$box$params$JGONodeAttributeKey$$[JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE.ordinal()] = 2;
    }
}
