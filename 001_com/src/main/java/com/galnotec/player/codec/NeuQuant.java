/*
 * Builds a palette of netSize colours from a buffer of packed RGB byte triples using a
 * self-organising network of neurons, each holding red, green and blue weights plus a slot for its
 * colour number. quantize runs the steps in the order they must happen. learn samples pixels and
 * pulls the winning neuron and its neighbours toward each sample, with weights scaled by 16 and a
 * rate and radius that shrink as it goes. unbias scales the weights back to 0..255 and records
 * each neuron's position. buildIndex sorts by green and fills netIndex, and getColorMap emits the
 * palette; findClosest relies on the sort and netIndex, so it only works after buildIndex.
 */
package com.galnotec.player.codec;

public class NeuQuant {
	
	protected static final int netShift = 10;
	protected static final int betaShift = 10;
	protected final static int initBias18 = 18;
	protected final static int radiusShift = 6;
	protected final static int alphaScale = 64;
	protected final static int alphaDecayDivisor = 30;
	protected final static int biasShift = 16;
	protected final static int initialBeta = 1 << netShift;
	protected final static int biasScale = 1 << biasShift;
	protected final static int radiusDecayShift = 10;
	protected final static int betaScale = 1 << betaShift;
	protected final static int radiusBits = 8;
	protected final static int fullScale = (1 << radiusBits) >> 2;
	protected final static int fullScaleOne = 1 << radiusBits;
	protected final static int alphaDivisor = 1 << initBias18;
	protected final static int alphaGainBase = (1 << radiusShift);
	protected final static int primeStepA = 499;
	protected final static int primeStepB = 491;
	protected final static int primeStepC = 487;
	protected final static int primeStepD = 503;
	protected final static int minPixelBytes = 3 * primeStepD;
	protected final static int minStep = 4;
	protected final static int colorRange = 256;
	protected final static int sampleBatches = 100;
	
	protected int[][] network;
	protected int[] netIndex = new int[colorRange];
	protected int[] bias;
	protected int[] freq;
	protected int radiusSize;
	protected int initialAlpha;
	protected int[] radPower;
	protected int alphaDecrement;
	protected int maxIndex;
	protected byte[] pixels;
	protected int pixelLength;
	protected int sampleFactor;
	protected int netSize;
	
	/**
	 * Expects colorMap to hold RGB triples over bufferLength bytes; with 256 colours, radiusSize
	 * is 256>>3 = 32 and initialAlpha is 32*64 = 2048, so the first neighbourhood radius is
	 * 2048>>6 = 32.
	 */
	public NeuQuant(byte[] colorMap, int bufferLength, int sample, int colors) {
		pixels = colorMap;
		pixelLength = bufferLength;
		sampleFactor = sample;
		netSize = colors;
		maxIndex = netSize - 1;
		radiusSize = netSize >> 3;
		initialAlpha = radiusSize * alphaGainBase;
		radPower = new int[radiusSize];
		bias = new int[netSize];
		freq = new int[netSize];
		network = new int[netSize][];
		for (int i = 0; i < netSize; i++) {
			network[i] = new int[4];
			int[] weights = network[i];
			// Neurons start evenly spaced on the grey diagonal in the ×16 scale; with 256 colours,
			// neuron 128 gets (128<<12)/256 = 2048, which becomes 128 after unbias.
			weights[0] = weights[1] = weights[2] = (i << (netShift + 2)) / netSize;
			freq[i] = biasScale / (netSize);
			bias[i] = 0;
		}
	}
	
	/**
	 * Slot 3 holds each neuron's position from before buildIndex reordered them, so the palette is
	 * written in that original order, matching the numbers findClosest returns.
	 */
	public byte[] getColorMap() {
		byte[] colorMap = new byte[3 * netSize];
		int[] index = new int[netSize];
		for (int i = 0; i < netSize; i++) {
			index[network[i][3]] = i;
		}
		int k = 0;
		for (int i = 0; i < netSize; i++) {
			int j = index[i];
			colorMap[k++] = (byte) (network[j][0]);
			colorMap[k++] = (byte) (network[j][1]);
			colorMap[k++] = (byte) (network[j][2]);
		}
		return colorMap;
	}
	
	/**
	 * Selection sort of network and building of netIndex[0..255](to do after unbias)
	 */
	public void buildIndex() {
		int previous = 0;// start at netIndex[-1] == 0
		int startPos = 0;
		for (int i = 0; i < netSize; i++) {
			int[] weights = network[i];
			int smallPos = i;
			int smallVal = weights[1]; // index on Green
			for (int j = i + 1; j < netSize; j++) {
				int[] weight2 = network[j];
				if (weight2[1] < smallVal) {
					smallPos = j;
					smallVal = weight2[1]; // index on Green
				}
			}
			int[] smallWeights = network[smallPos];
			if (i != smallPos) {
				int temp = smallWeights[0];
				smallWeights[0] = weights[0];
				weights[0] = temp;
				temp = smallWeights[1];
				smallWeights[1] = weights[1];
				weights[1] = temp;
				temp = smallWeights[2];
				smallWeights[2] = weights[2];
				weights[2] = temp;
				temp = smallWeights[3];
				smallWeights[3] = weights[3];
				weights[3] = temp;
			}
			// When green changes, the previous green's entry points at the middle of its run, and
			// skipped green values point at the current position; for sorted greens 0,0,5 at i=2
			// this gives netIndex[0] = 1 and netIndex[1..4] = 2.
			if (smallVal != previous) {
				netIndex[previous] = (startPos + i) >> 1;
				for (int j = previous + 1; j < smallVal; j++) {
					netIndex[j] = i;
				}
				previous = smallVal;
				startPos = i;
			}
		}
		// Closes the last run against maxIndex, and every higher green value up to 255 starts its
		// search at the last neuron.
		netIndex[previous] = (startPos + maxIndex) >> 1;
		for (int j = previous + 1; j < 256; j++) {
			netIndex[j] = maxIndex;
		}
	}
	
	/**
	 * Main Learning Loop
	 */
	public void learn() {
		int i, j;
		// Buffers shorter than 3*503 bytes are sampled at every pixel.
		if (pixelLength < minPixelBytes) {
			sampleFactor = 1;
		}
		// Beta decays more slowly at coarser sampling; sampleFactor 10 gives 30 + 9/3 = 33.
		alphaDecrement = alphaDecayDivisor + (sampleFactor - 1) / 3;
		byte[] pp = pixels;
		int pixPointer = 0;
		int endPointer = pixelLength;
		// j2 is the number of samples taken, and delta is the number of samples between each of
		// the 100 decay steps.
		int j2 = pixelLength / (sampleFactor * 3);
		int delta = j2 / sampleBatches;
		int alpha = initialAlpha;
		int beta = initialBeta;
		int archRadius = alpha >> radiusShift;
		if (archRadius <= 1) {
			archRadius = 0;
		}
		for (i = 0; i < archRadius; i++) {
			// The neighbour weight falls off quadratically with distance; at i = 0 it is 1024*256
			// = 1<<18, exactly alphaDivisor, so alterneigh would apply the full pull there.
			radPower[i] = beta * (((archRadius * archRadius - i * i) * fullScaleOne) / (archRadius * archRadius));
		}
		int step;
		// The stride is three times a prime that does not divide the buffer length (the last prime
		// is used without that check), so wrapping spreads the samples across the buffer.
		if (pixelLength < minPixelBytes) {
			step = 3;
		} else {
			if ((pixelLength % primeStepA) != 0) {
				step = 3 * primeStepA;
			} else if ((pixelLength % primeStepB) != 0) {
				step = 3 * primeStepB;
			} else if ((pixelLength % primeStepC) != 0) {
				step = 3 * primeStepC;
			} else {
				step = 3 * primeStepD;
			}
		}
		i = 0;
		// Learning Cycle
		while (i < j2) {
			int red = (pp[pixPointer + 0] & 0xff) << 4;
			int green = (pp[pixPointer + 1] & 0xff) << 4;
			int blue = (pp[pixPointer + 2] & 0xff) << 4;
			j = contest(red, green, blue);
			altersingle(beta, j, red, green, blue);
			if (archRadius != 0) { // Alter neighbours
				alterneigh(archRadius, j, red, green, blue);
			}
			pixPointer += step;
			if (pixPointer >= endPointer) {
				pixPointer -= pixelLength;
			}
			i++;
			// With fewer than 100 samples delta is 0, and this prevents a modulo by zero; the
			// rates then decay after every sample.
			if (delta == 0) {
				delta = 1;
			}
			if (i % delta == 0) {
				beta -= beta / alphaDecrement;
				alpha -= alpha / alphaDecayDivisor;
				archRadius = alpha >> radiusShift;
				// Once the radius falls to 1 or below, only the winning neuron moves.
				if (archRadius <= 1) {
					archRadius = 0;
				}
				for (j = 0; j < archRadius; j++) {
					radPower[j] = beta * (((archRadius * archRadius - j * j) * fullScaleOne) / (archRadius * archRadius));
				}
			}
		}
	}
	
	/**
	 * Search for colour values 0..255(after net is unbiased) and return colour index
	 */
	public int findClosest(int red, int green, int blue) {
		int best = -1;
		int bestd = 1000;
		int i = netIndex[green];
		int j = i - 1;
		while ((i < netSize) || (j >= 0)) {
			if (i < netSize) {
				int[] n = network[i];
				int dist = n[1] - green;
				if (dist >= bestd) {
					i = netSize;
				} else {
					i++;
					if (dist < 0) {
						dist = -dist;
					}
					int a = n[0] - red;
					if (a < 0) {
						a = -a;
					}
					dist += a;
					if (dist < bestd) {
						a = n[2] - blue;
						if (a < 0) {
							a = -a;
						}
						dist += a;
						if (dist < bestd) {
							bestd = dist;
							best = n[3];
						}
					}
				}
			}
			if (j >= 0) {
				int[] n = network[j];
				int dist = green - n[1];
				if (dist >= bestd) {
					j = -1;
				} else {
					j--;
					if (dist < 0) {
						dist = -dist;
					}
					int a = n[0] - red;
					if (a < 0) {
						a = -a;
					}
					dist += a;
					if (dist < bestd) {
						a = n[2] - blue;
						if (a < 0) {
							a = -a;
						}
						dist += a;
						if (dist < bestd) {
							bestd = dist;
							best = n[3];
						}
					}
				}
			}
		}
		return best;
	}
	
	public byte[] quantize() {
		learn();
		unbias();
		buildIndex();
		return getColorMap();
	}
	
	public void unbias() {
		for (int i = 0; i < netSize; i++) {
			network[i][0] >>= 4;
			network[i][1] >>= 4;
			network[i][2] >>= 4;
			// Records the position before buildIndex reorders, and getColorMap and findClosest
			// read it.
			network[i][3] = i; // Record colour number
		}
	}
	
	/**
	 * Move adjacent neurons by delta factor Determines influence field
	 */
	protected void alterneigh(int archRadius, int archIdx, int archRed, int archGreen, int archBlue) {
		int lo = archIdx - archRadius;
		if (lo < -1) {
			lo = -1;
		}
		int hi = archIdx + archRadius;
		if (hi > netSize) {
			hi = netSize;
		}
		int j = archIdx + 1;
		int k = archIdx - 1;
		int m = 1;
		while ((j < hi) || (k > lo)) {
			int powerClamp = radPower[m++];
			if (j < hi) {
				int[] p;
				p = network[j++];
				try {
					p[0] -= (powerClamp * (p[0] - archRed)) / alphaDivisor;
					p[1] -= (powerClamp * (p[1] - archGreen)) / alphaDivisor;
					p[2] -= (powerClamp * (p[2] - archBlue)) / alphaDivisor;
				} catch (Exception e) {
				}
			}
			if (k > lo) {
				int[] p;
				p = network[k--];
				try {
					p[0] -= (powerClamp * (p[0] - archRed)) / alphaDivisor;
					p[1] -= (powerClamp * (p[1] - archGreen)) / alphaDivisor;
					p[2] -= (powerClamp * (p[2] - archBlue)) / alphaDivisor;
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Move neuron i towards biased (red,green,blue) by factor self
	 */
	protected void altersingle(int self, int i, int red, int green, int blue) {
		// Moves each weight by self/1024 of its gap to the sample; a weight of 100, a sample of
		// 200 and self 512 give 100 - (512*-100)/1024 = 150, and at the initial beta of 1024 the
		// neuron lands on the sample.
		int[] n = network[i];
		n[0] -= (self * (n[0] - red)) / initialBeta;
		n[1] -= (self * (n[1] - green)) / initialBeta;
		n[2] -= (self * (n[2] - blue)) / initialBeta;
	}
	
	/**
	 * Search for biased colour values
	 */
	protected int contest(int archRed, int archGreen, int archBlue) {
		int mindist = Integer.MAX_VALUE;
		int bestpos = -1;
		int bestbiaspos = bestpos;
		int bestbiasdist = mindist;
		
		for (int i = 0; i < netSize; i++) {
			int[] n = network[i];
			int dist = n[0] - archRed;
			if (dist < 0) {
				dist = -dist;
			}
			int a = n[1] - archGreen;
			if (a < 0) {
				a = -a;
			}
			dist += a;
			a = n[2] - archBlue;
			if (a < 0) {
				a = -a;
			}
			dist += a;
			if (dist < mindist) {
				mindist = dist;
				bestpos = i;
			}
			int biasdist = dist - ((bias[i]) >> 12);
			if (biasdist < bestbiasdist) {
				bestbiasdist = biasdist;
				bestbiaspos = i;
			}
			int betaFreq = (freq[i] >> betaShift);
			freq[i] -= betaFreq;
			bias[i] += (betaFreq << betaShift);
		}
		freq[bestpos] += alphaGainBase;
		bias[bestpos] -= 65536;
		return (bestbiaspos);
	}
}
