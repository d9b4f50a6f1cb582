/*
 * Holds the weight, reps and progress text of one set for reading through getters.
 */
package com.brimelix.mobile;

final class WeightSet {
    private String weight;
    private String reps;
    private String progress;

    /**
     * Without a progress value, the set gets an empty string rather than null.
     */
    WeightSet(MobileWeightTrainer trainer, String setNumber, String weight, String reps) {
        this(trainer, setNumber, weight, reps, "");
    }

    WeightSet(MobileWeightTrainer trainer, String setNumber, String weight, String reps, String progress) {
        this.weight = weight;
        this.reps = reps;
        this.progress = progress;
    }

    public final String getWeight() {
        return weight;
    }

    public final String getReps() {
        return reps;
    }

    public final String getProgress() {
        return progress;
    }
}
