/*
 * Plain holder for a dpad layout: which drawables each button uses and optional custom
 * coordinates.
 */
package ch.kingdoms.android.dpad;

import android.graphics.Point;

/** POJO class storing dpad button layout infos */
class DpadInfo {
		public boolean	useCustomLayout				= false;

		/**
		 * -1 marks a drawable id as unset.
		 */
		public int		dirDefaultDrawableId		= -1;
		public int		dirUpDrawableId				= -1;
		public int		dirDownDrawableId			= -1;
		public int		dirLeftDrawableId			= -1;
		public int		dirRightDrawableId			= -1;

		public int		fireDrawableId				= -1;

		public int		menuDrawableId				= -1;
		public int		statDrawableId				= -1;
		public int		slotDrawableId				= -1;

		/**
		 * Null until assigned.
		 */
		public Point[]	solotCoordinates;

		public DpadInfo() {}
}
