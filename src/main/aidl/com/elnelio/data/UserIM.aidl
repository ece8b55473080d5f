// Declares the app's Parcelable UserIM (com/elnelio/data/UserIM.java) for the IM service's AIDL.
package com.elnelio.data;

parcelable UserIM;
