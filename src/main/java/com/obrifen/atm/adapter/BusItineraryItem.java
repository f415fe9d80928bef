/*
 * Holds the data for one itinerary row: the stop, three drawable names and two flags that the
 * itinerary adapter uses to choose which name to show.
 */
package com.obrifen.atm.adapter;

import com.obrifen.atm.model.BusStop;

public class BusItineraryItem {

    private BusStop busStop;
    /**
     * These are resource names, not ids; they are resolved among drawables only when the row is
     * drawn.
     */
    private String image;
    private String imageBus;
    private String imageUser;
    /**
     * Both flags start false, so an item with neither flag set shows the default image; the
     * vehicle flag wins when both are true.
     */
    private Boolean isBusStopUser = false;
    private Boolean isBusStopVehicle = false;

    public BusStop getBusStop() {
        return busStop;
    }

    public void setBusStop(BusStop busStop) {
        this.busStop = busStop;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageBus() {
        return imageBus;
    }

    public void setImageBus(String imageBus) {
        this.imageBus = imageBus;
    }

    public String getImageUser() {
        return imageUser;
    }

    public void setImageUser(String imageUser) {
        this.imageUser = imageUser;
    }

    public Boolean getIsBusStopUser() {
        return isBusStopUser;
    }

    public void setIsBusStopUser(Boolean isBusStopUser) {
        this.isBusStopUser = isBusStopUser;
    }

    public Boolean getIsBusStopVehicle() {
        return isBusStopVehicle;
    }

    public void setIsBusStopVehicle(Boolean isBusStopVehicle) {
        this.isBusStopVehicle = isBusStopVehicle;
    }
}
