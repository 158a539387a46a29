/*
 * Request body for creating a gtag: a required name and definition, an optional loss date, lost
 * state and registration date, and enter and leave flags that are primitives and so always carry a
 * value.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import ralnelin.de.bririvel.wrapper.entities.GTagDefinition;

public class GtagCreateRequest {
	String friendlyName;
	GTagDefinition gtagDefinition;
	Date loss;
	/**
	 * Boxed, so it stays null when the caller passes no lost state.
	 */
	Boolean lost;
	boolean enterActive;
	boolean leaveActive;
	Date registration;

	public GtagCreateRequest(@NonNull String friendlyName, @NonNull GTagDefinition gTagDefinition, @Nullable Date loss, @Nullable Boolean lost, boolean enterActive, boolean leaveActive, @Nullable Date registration) {
		this.friendlyName = friendlyName;
		gtagDefinition = gTagDefinition;
		this.loss = loss;
		this.lost = lost;
		this.enterActive = enterActive;
		this.leaveActive = leaveActive;
		this.registration = registration;
	}
}
