// Stand-in for the maker's discovery content library: a user's state for a discovery item.
package com.garridex.content;

public enum DiscoveryItemUserState {
    NOT_INTERESTED
}
