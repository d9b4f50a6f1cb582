/*
 * Keeps a fixed table of muscle-group and exercise-name pairs and passes it, in one call, to
 * RecordWriter.writeRecords under the name "myExercise". Nothing else reads the table.
 */
package com.brimelix.mobile;

/**
 * Every member is static, so callers use the class directly without making an instance.
 */
public final class ExerciseCatalog {

	// Pairs of muscle group and exercise name
	static private final String[] exerciseData = {
			"Chest", "Barbell Bench Presses ",
			"Chest", "Barbell Incline Presses ",
			"Chest", "Dumbbell Bench Presses ",
			"Chest", "Dumbbell Incline Presses ",
			"Chest", "Dumbbell Flyes ",
			"Chest", "Cable Crossovers ",
			
			"Back", "Pull-Ups ",
			"Back", "Wide-Grip Lat Pulldowns ",
			"Back", "One-Arm Dumbbell Rows ",
			"Back", "Seated Cable Rows ",
			"Back", "Back Extensions ",
			"Back", "Straight Arm Pulldowns ",
			
			"Shoulders", "Dumbbell Shoulder Presses ",
			"Shoulders", "Barbell Shoulder Presses ",
			"Shoulders", "Front Raises ",
			"Shoulders", "Lateral Raises ",
			"Shoulders", "Upright Barbell Rows ",
			
			"Biceps", "Alternate Dumbbell Curls ",
			"Biceps", "Barbell Curls ",
			"Biceps", "Preacher Curls ",
			"Biceps", "Concentration Curls ",
			"Biceps", "Cable Curls ",
			"Biceps", "Hammer Curls ",
			
			"Triceps", "Seated Triceps Presses ",
			"Triceps", "Lying Triceps Presses ",
			"Triceps", "Triceps Kickbacks ",
			"Triceps", "Triceps Pushdowns ",
			"Triceps", "Cable Extensions ",
			"Triceps", "Bench Dips ",
			
			"Quadriceps", "Barbell Squats ",
			"Quadriceps", "Leg Presses ",
			"Quadriceps", "Leg Extensions ",
			"Hamstrings", "Dumbbell Lunges ",
			"Hamstrings", "Straight-Leg Deadlifts ",
			"Hamstrings", "Lying Leg Curls ",
			
			"Calves", "Seated Calf Raises ",
			"Calves", "Standing Heel Raises ",
			
			"Abs",	"Floor Crunches ",
			"Abs",	"Oblique Floor Crunches ",
			"Abs",	"Decline Crunches ",
			"Abs",	"Decline Oblique ",
			"Abs",	"Hanging Knee Raises ",
			"Abs",	"Reverse Crunches ",
			"Abs",	"Cable Crunches ",
			"Abs",	"Cable Oblique Crunches "
	};
	
	/**
	 * Sends the whole catalog in each call; the method keeps no state and has no guard against
	 * being called more than once.
	 */
	public static void registerExercises() {
		// The array is flat, so a group sits at index 2k and its exercise at 2k+1, for example
		// "Chest" at 0 and "Barbell Bench Presses " at 1. Adding or removing a single string
		// shifts every later pair.
		RecordWriter.writeRecords("myExercise", exerciseData);
	}

}
