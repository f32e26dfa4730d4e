/*
 * Keeps a fixed pool of 500 particles in parallel static arrays indexed by slot. createParticle
 * fills the slot at a rotating counter, updateParticles ages and moves each active slot, and
 * paintParticles draws each one as a filled square. updateParticles and paintParticles do nothing
 * unless X.game.effect is true.
 */
import javax.microedition.lcdui.Graphics;

public class Particles
{
	public static final int MAX_PARTICLES = 500;
	private static boolean[] particleActive = new boolean[MAX_PARTICLES];
	private static int[] partX    = new int[MAX_PARTICLES];
	private static int[] partY    = new int[MAX_PARTICLES];
	private static int[] partY2   = new int[MAX_PARTICLES];
	private static int[] partVelX = new int[MAX_PARTICLES];
	private static int[] partVelY = new int[MAX_PARTICLES];
	private static int[] partAccX = new int[MAX_PARTICLES];
	private static int[] partAccY = new int[MAX_PARTICLES];
	private static int[] partCol = new int[MAX_PARTICLES];
	private static int[] partSize = new int[MAX_PARTICLES];
	private static int[] partLife = new int[MAX_PARTICLES];
	private static int[] partFrame = new int[MAX_PARTICLES];
	public static int[] color = new int[6];
	private static int particleMainCounter = 0;
	private static int partSize2 = 0;
	public static final int PARTICLE_TYPE_NORMAL_LIFE = 30;
	public static final int PARTICLE_TYPE_ALIEN_PIECES_LIFE = 350;

	/**
	 * Replaces the active flags with a fresh all-false array and rewinds the slot counter. The six
	 * palette values are only stored here; createParticle takes its colour as an argument.
	 */
	static final void initParticles()
	{
		particleActive = new boolean[MAX_PARTICLES];
		particleMainCounter = 0;
    	
     	color = new int[]{
    			0xD22202,
    			0xFFDF00,
    			0x4AD202, //verde
    			0x02B1D2,
    			0xD202B1,
    			0x4844F9,
    	};

	}

	/**
	 * The counter advances even when the slot is busy, so a new particle is dropped rather than
	 * overwriting a live one, and it wraps to 0 at 500.
	 */
	static final void createParticle(int X, int Y, int Y2, int VelX, int VelY, int AccX, int AccY, int Size, int Col)
	{
		if (!particleActive[particleMainCounter])
		{
			particleActive[particleMainCounter] = true;
			partX[particleMainCounter]    = X;
			partY[particleMainCounter]    = Y;
			partY2[particleMainCounter]   = Y2;
			partVelX[particleMainCounter] = VelX;
			partVelY[particleMainCounter] = VelY;
			partAccX[particleMainCounter] = AccX;
			partAccY[particleMainCounter] = AccY;
			partSize[particleMainCounter] = Size;
			partCol[particleMainCounter]  = Col;
			partFrame[particleMainCounter] = 0;
			partLife[particleMainCounter] = PARTICLE_TYPE_NORMAL_LIFE;
		}
		particleMainCounter++;

		if (particleMainCounter >= MAX_PARTICLES)
		{
			particleMainCounter = 0;
		}
	}

	static final void updateParticles()
	{
		if (X.game.effect)
		{
	   		for (int i = 0; i < MAX_PARTICLES; i++ )
			{
				if (particleActive[i])
		  		{
					// A particle created with life 30 is updated 30 times and cleared on the 31st
					// call.
					if (partLife[i] <= 0)particleActive[i] = false;
					else
					{
						partLife[i]--;
						
						// Velocity is in tenths of a pixel with truncating division, so speeds
						// under 10 move nothing, and every step also lifts y by 6: velY -20 moves
						// it up 8. Once y reaches partY2 it is pinned there until its life runs
						// out.
						if (partY[i] < partY2[i])
						{
							partX[i] += partVelX[i] / 10;
							partY[i] += partVelY[i] / 10 - 6;
							partVelX[i] += partAccX[i];
							partVelY[i] += partAccY[i];
						} else partY[i] = partY2[i];
					}
				}
			}
		}
	}


	/**
	 * Unlike initParticles, this leaves the slot counter where it is.
	 */
	static final void resetParticles()
	{
 		for (int i = 0; i < MAX_PARTICLES; i++ )
		{
			particleActive[i] = false;
		}
	}

	static final void paintParticles(Graphics g)
	{
		if (X.game.effect)
		{
	   		for (int i = 0; i < MAX_PARTICLES; i++ )
			{
				if (particleActive[i])
		  		{
					// Centres the square on the particle: size 5 gives half 2, so it spans x - 2
					// to x + 2.
					partSize2 = partSize[i] >> 1;
					g.setColor(partCol[i]);
				    g.fillRect(partX[i] - partSize2, partY[i] - partSize2, partSize[i], partSize[i]);
				}
			}
		}
	}
}
