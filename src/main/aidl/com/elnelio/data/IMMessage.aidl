// Declares the app's Parcelable IMMessage (com/elnelio/data/IMMessage.java) for the IM service's AIDL.
package com.elnelio.data;

parcelable IMMessage;
