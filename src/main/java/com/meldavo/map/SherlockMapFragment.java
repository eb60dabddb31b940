package com.meldavo.map;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base of the winners map. It is the support-library map fragment as it is; the map itself is
 * obtained by the subclass through getMap().
 */
public class SherlockMapFragment extends SupportMapFragment {
}
