package com.galnotec.player.codec;

import java.util.PriorityQueue;

/**
 * Octree colour quantizer: the colours of an image are sorted into a cube that is divided into
 * eight sub-cubes per level; sub-cubes with the fewest pixels are merged until no more leaves than
 * the wanted number of colours are left; each leaf gives one colour (the mean of its pixels).
 */
public class Quantize {
	/** Depth of the cube: colours are told apart down to this many bits per channel. */
	public static final int MAX_DEPTH = 6;

	/**
	 * Reduces the pixels (0xRRGGBB) to at most maxColors colours. Writes the colour number of each
	 * pixel to indices and returns the colours.
	 */
	public static int[] quantizeImage(int[] pixels, int maxColors, byte[] indices) {
		Cube cube = new Cube(maxColors);
		cube.classification(pixels);
		cube.reduction();
		cube.assignment(pixels, indices);
		return cube.colormap;
	}

	public static class Cube {
		public int[] colormap;
		private final int maxColors;
		private final Node root = new Node(null, 0);
		private int leaves = 0;

		public Cube(int maxColors) {
			this.maxColors = maxColors;
		}

		/** Sorts every pixel into the cube, counting the pixels and their colour sums per node. */
		public void classification(int[] pixels) {
			for (int i = 0; i < pixels.length; i++) {
				int rgb = pixels[i];
				Node node = root;
				node.add(rgb);
				for (int level = 1; level <= MAX_DEPTH; level++) {
					int id = childId(rgb, level);
					if (node.child[id] == null) {
						node.child[id] = new Node(node, level);
						node.nchild++;
						if (level == MAX_DEPTH) leaves++;
					}
					node = node.child[id];
					node.add(rgb);
				}
			}
		}

		/** Merges the nodes with the fewest pixels into their parents until at most maxColors leaves are left. */
		public void reduction() {
			PriorityQueue queue = new PriorityQueue();
			collectReducible(root, queue);
			while (leaves > maxColors && !queue.isEmpty()) {
				Node node = (Node) queue.poll();
				leaves -= node.nchild - 1;
				node.prune();
				Node parent = node.parent;
				if (parent != null && parent.childrenAreLeaves()) queue.add(parent);
			}
		}

		private void collectReducible(Node node, PriorityQueue queue) {
			if (node.nchild == 0) return;
			if (node.childrenAreLeaves()) queue.add(node);
			else for (int i = 0; i < 8; i++) if (node.child[i] != null) collectReducible(node.child[i], queue);
		}

		/** Gives each leaf a colour number and writes the number of each pixel's leaf to indices. */
		public void assignment(int[] pixels, byte[] indices) {
			colormap = new int[leaves];
			int[] count = { 0 };
			number(root, count);
			for (int i = 0; i < pixels.length; i++) {
				Node node = root;
				for (int level = 1; node.nchild > 0; level++) node = node.child[childId(pixels[i], level)];
				indices[i] = (byte) node.colorNumber;
			}
		}

		private void number(Node node, int[] count) {
			if (node.nchild == 0) {
				node.colorNumber = count[0];
				colormap[count[0]++] = node.meanColor();
			}
			else for (int i = 0; i < 8; i++) if (node.child[i] != null) number(node.child[i], count);
		}

		/** Index of the sub-cube of the colour at the level (1 = the highest bit of each channel). */
		private static int childId(int rgb, int level) {
			int shift = 8 - level;
			return (((rgb >> (16 + shift)) & 1) << 2) | (((rgb >> (8 + shift)) & 1) << 1) | ((rgb >> shift) & 1);
		}

		/** A node of the cube: a sub-cube of the colour space. */
		public static class Node implements Comparable {
			Node parent;
			Node[] child = new Node[8];
			int nchild;
			int level;
			long numberPixels, totalRed, totalGreen, totalBlue;
			int colorNumber;

			Node(Node parent, int level) {
				this.parent = parent;
				this.level = level;
			}

			void add(int rgb) {
				numberPixels++;
				totalRed += (rgb >> 16) & 0xff;
				totalGreen += (rgb >> 8) & 0xff;
				totalBlue += rgb & 0xff;
			}

			boolean childrenAreLeaves() {
				if (nchild == 0) return false;
				for (int i = 0; i < 8; i++) if (child[i] != null && child[i].nchild > 0) return false;
				return true;
			}

			/** Drops the children; their pixels are already counted in this node. */
			void prune() {
				child = new Node[8];
				nchild = 0;
			}

			int meanColor() {
				return (int) (totalRed / numberPixels) << 16 | (int) (totalGreen / numberPixels) << 8 | (int) (totalBlue / numberPixels);
			}

			/** Deeper nodes first, then those with fewer pixels. */
			public int compareTo(Object o) {
				Node other = (Node) o;
				if (level != other.level) return other.level - level;
				return numberPixels < other.numberPixels ? -1 : numberPixels > other.numberPixels ? 1 : 0;
			}
		}

		/** Search for the colour of the cube nearest to a given colour. */
		public static class Search {
			private int bestDistance = Integer.MAX_VALUE;
			private int bestColor = -1;

			/** Returns the number of the colour in the colour map nearest to rgb. */
			public int closest(int[] colormap, int rgb) {
				bestDistance = Integer.MAX_VALUE;
				bestColor = -1;
				for (int i = 0; i < colormap.length; i++) {
					int dr = ((colormap[i] >> 16) & 0xff) - ((rgb >> 16) & 0xff);
					int dg = ((colormap[i] >> 8) & 0xff) - ((rgb >> 8) & 0xff);
					int db = (colormap[i] & 0xff) - (rgb & 0xff);
					int d = dr * dr + dg * dg + db * db;
					if (d < bestDistance) { bestDistance = d; bestColor = i; }
				}
				return bestColor;
			}
		}
	}
}
