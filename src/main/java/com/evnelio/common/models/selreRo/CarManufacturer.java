package com.evnelio.common.models.selreRo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A car make of the catalogue with its models, each with the years it was made in. */
public class CarManufacturer implements Serializable {

    private String name;
    private Map<String, List<CarYear>> models;

    public CarManufacturer() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, List<CarYear>> getModels() {
        return models;
    }

    public void setModels(Map<String, List<CarYear>> models) {
        this.models = models;
    }
}
