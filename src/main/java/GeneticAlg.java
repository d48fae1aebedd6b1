/*
 * Runs a bit-string genetic algorithm on its own thread to find one weight per data field, scoring
 * each weight array through the data object and reporting results to the panel. Each chromosome
 * holds noofwords words of binarywordlength bits, and each word decodes to an index into the
 * mapping array. The run loop polls a mode set by the panel and hands work to a StepThread for one
 * generation or a RunThread for a series, stopping any earlier worker first. The first worker
 * fills and scores the population; each generation then replaces the least fit part with
 * roulette-wheel crossover children and re-scores, sorts and recomputes selection points.
 */
import java.util.Random;

public class GeneticAlg extends Thread 
{

 private int populationsize;
 /**
  * Children bred per generation, 90% of the population rounded down, e.g. 20*9/10 = 18; the slots
  * above this keep the fittest chromosomes.
  */
 private int replacementpopulationsize;
 /**
  * Holds 100 divided by the mutation rate in percent, e.g. 0.05 gives 2000; crossover draws a
  * position from 0 up to this value.
  */
 private double bitmutationfreqency;
 private int binarywordlength;
 private int noofwords;
 private int chromosomelength;
 private double[] mapping;
 private Chromosome[] population;
 private Chromosome[] replacementpopulation;
 private Chromosome bestchromosome;
 private Random rand;

 private int currentgeneration;
 /**
  * RunThread evolves while the generation is at most this, so one run does 101 generations.
  */
 private int nogenerations = 100;
 private GAPanel gapanel;
 private CBData cbdata;
 /**
  * Set by the first worker after it fills and scores the population, so later workers keep
  * evolving the same population.
  */
 public boolean isSetUp = false;

 private boolean step = false;
 private RunThread runthr;
 private StepThread stepthr;

 /**
  * Written by the panel's thread and read by this thread's loop; volatile makes the write visible.
  * 0 is idle, 1 step, 2 run.
  */
 private volatile int mode = 0;

 /**
  * The mapping is copied element by element, so later changes to the caller's array do not reach
  * the GA. Population slots stay null until a worker calls initialisePopulation.
  */
 public GeneticAlg(GAPanel gapanel, CBData cbdata, int _populationsize, double _bitmutationfreqency, int _binarywordlength, int _noofwords, double[] _mapping) 

 {

   this.gapanel = gapanel;
   this.cbdata = cbdata;
   
   populationsize = _populationsize;
   replacementpopulationsize = populationsize * 9/10;
   binarywordlength = _binarywordlength;
   noofwords = _noofwords;
   chromosomelength= noofwords * binarywordlength;
   bitmutationfreqency = 100/_bitmutationfreqency;

   mapping = new double[_mapping.length];
   for (int i=0;i<_mapping.length;i++)
   {
     mapping[i] = _mapping[i];
   }

   population = new Chromosome[populationsize];
   replacementpopulation = new Chromosome[replacementpopulationsize];

 
 
   rand = new Random();

   currentgeneration = 0;

}

  public void setMode(int in)
  {
    mode = in;
  }
  
  /**
   * Busy-polls the mode forever; it is reset to 0 before dispatch so each request starts exactly
   * one worker. Only resetga's stop ends this loop.
   */
  public void run()
  {
   while (true)
   {

     if (mode == 1)
     {
       mode = 0;
       stepthread();
     }
     if (mode == 2)
     {
       mode = 0;
       runthread();
     }

   }
 }


/**
 * Stops any step or run worker, then starts a run worker at minimum priority.
 */
public void runthread()
  {
   try
   {
     if (stepthr != null)
     {
       stepthr.stop();
     }
     if (runthr != null)
     {
       runthr.stop();
     }
     runthr = new RunThread(this);
     runthr.setPriority(Thread.MIN_PRIORITY);
     runthr.start();
  }
  
  catch (Exception e)
  {
    System.out.println("gathread stopped:"+e);
  }
 }

 /**
  * Stops any run or step worker, then starts a step worker at minimum priority.
  */
 public void stepthread()
  {
   try
   {
     if (runthr != null)
     {
       runthr.stop();
     }
     if (stepthr != null)
     {
       stepthr.stop();
     }
     stepthr = new StepThread(this);
     stepthr.setPriority(Thread.MIN_PRIORITY);
     stepthr.start();

   }
   catch (Exception e)
   {
     System.out.println("stepthread stopped:"+e);
   }
 }

 /**
  * Leaves the population and generation count as they are, so the next worker continues from them.
  */
 public void stopthread()
 {
   if (runthr != null)
   {
     runthr.stop();
   }
   if (stepthr != null)
   {
     stepthr.stop();
   }
 }


 /**
  * Static nested worker that reaches the GA's private state through the reference it is given.
  */
 static class RunThread extends Thread{
 
   private final GeneticAlg ga;

   RunThread(GeneticAlg ga)
   {
   this.ga = ga;
  }

 public void run()
 {
    if (!ga.isSetUp)
    {
      ga.initialisePopulation();
      ga.evaluatePopulation();
      ga.isSetUp = true;
    }
    // The counter restarts at 0 on each run while the population carries over, so a second run
    // keeps evolving from where the first ended.
    ga.currentgeneration = 0;
    while(ga.currentgeneration <= ga.nogenerations)
    {
      ga.evolve();
    }
 }
 }

 static class StepThread extends Thread{
 
   private final GeneticAlg ga;

   StepThread(GeneticAlg ga)
   {
   this.ga = ga;
  }

 public void run()
 {
   if (!ga.isSetUp)
   {
     ga.initialisePopulation();
     ga.evaluatePopulation();
     ga.isSetUp = true;
   }
   // One generation only; currentgeneration keeps counting up across repeated steps.
   ga.evolve();

 }
}

 /**
  * Crossover comes before evaluation so the new children get fitness and selection points before
  * the next breeding.
  */
 private void evolve()
 {
   crossoverPopulation();
   evaluatePopulation();
   currentgeneration++;

 }

 /**
  * Order matters: fitness is set, the array is sorted ascending, cumulative selection points are
  * laid in that sorted order, and the last, fittest entry becomes the best. The mean is the
  * fitness total over populationsize.
  */
 private double evaluatePopulation()
{
   double maxfitness = calculatePopulationFitness();
   sortByFitness();
   double meanfitness = calculateSelectionPoints()/populationsize;
   setBestChromosome();
   
   System.out.println("Current generation: " +currentgeneration);
   System.out.println("Max fitness = " +maxfitness);
   System.out.println("Ave fitness = " +meanfitness);

   gapanel.setValueLabels(currentgeneration,maxfitness,meanfitness);

   // debug stuff

   int idx = populationsize-1;

   Chromosome chromo = population[idx];
   double[] weights = decodeChromosome(chromo);

   String wstring = "";

   for (int i=0;i<weights.length;i++)
   {
     wstring = wstring + " " + (weights[i]);
   }
   System.out.println("Chromo:"+chromo.toString()+" fitness: "+chromo.fitness);
   System.out.println("Weights:"+wstring);

   return meanfitness;
 }  

 /**
  * Children go into a separate array first because crossover reads parents and their selection
  * points from population; the copy then overwrites only indices 0 to replacementpopulationsize-1,
  * which after the ascending sort are the least fit.
  */
 public void crossoverPopulation()
 {
    for (int i=0;i<replacementpopulationsize;i++)
    {
      replacementpopulation[i] = crossover();
    }
    for (int i=0;i<replacementpopulationsize;i++)
    {
      population[i] = replacementpopulation[i];
    }
 }

  /**
   * Parents are two distinct indices drawn by roulette wheel; a second parent equal to the first is
   * redrawn at random, so populationsize must be at least 2 or the retry loop never ends.
   */
  public Chromosome crossover()
  {

    int p1idx = spinRouletteWheel();
    int p2idx = spinRouletteWheel();
    while (p2idx == p1idx)
    {
      p2idx = randIntZeroTo(populationsize-1);
    }

    // The split point lies in 1 to chromosomelength-2, e.g. 1 to 6 for 8 bits, so each parent
    // gives at least one bit and the child keeps the full length.
    int splitpoint = 1+ randIntZeroTo(chromosomelength-3);
    Chromosome newchromo = new Chromosome(population[p1idx].getLHS(splitpoint),
						 population[p2idx].getRHS(splitpoint));

    // mutate at most one bit of the child

    if (bitmutationfreqency > chromosomelength)
    {
      // Flips a bit only when the draw lands inside the chromosome, e.g. 8 bits and 2000 give an 8
      // in 2001 chance of one flip.
      int pt = randIntZeroTo((int)bitmutationfreqency);
      if (pt < chromosomelength)
      {
       newchromo.flipValue(pt);
      }
    }
    else
    {
      System.out.println("error: need to implement mutation for this case!!!");
    }

    return newchromo;

  }

  /**
   * Returns the first index whose selection point reaches a random point in 0..1, so each
   * chromosome is drawn with its share of the total fitness.
   */
  private int spinRouletteWheel()
  {
    // Selection points rise towards 1.0 in sorted order; e.g. fitnesses 1, 1, 2 give points 0.25,
    // 0.5, 1.0, so pt 0.3 selects index 1. The index bound returns the last chromosome if rounding
    // leaves the final point below pt.
    double pt = rand.nextDouble();
    int idx = 0;
    while ((idx < populationsize-1) && (population[idx].tpos < pt))
    {
      idx++;
    }
    return idx;
  }

  // TEST Randomness

 public void testrandomness()
  {
   
    // 1,010,000 draws over the 101 values 0 to 100 give an expected 10000 hits each; the bracketed
    // figures printed below are these expected values.
    int nroftests = 1010000;
    int maxrand = 100;

    //fill array with rand values [0..n]
    int[] values = new int[nroftests];
    int[] frqs = new int[maxrand+1];

    // Replaces the GA's own generator with a new one.
    rand = new Random();

    for (int i=0;i<nroftests;i++)
    {
      values[i] = randIntZeroTo(maxrand);
    }

    double totalvalue = 0;
    
    // calculate simple average

    for (int i=0;i<nroftests;i++)
    {
      totalvalue = totalvalue + values[i];
    }

    double meanvalue = totalvalue/nroftests;

    // calculate frequencies

    for (int j=0;j<nroftests;j++)
    {
      frqs[values[j]] = frqs[values[j]] +1;
    }

    double diff3 = 0;

    double max = -1;
    double min = nroftests + 1;
    double mean = 0;
    double total = 0;

    for (int i=0;i<maxrand+1;i++)
    {
      total = total + frqs[i];
      if (frqs[i] > max)
      {
        max = frqs[i];
      }
      if (frqs[i] < min)
      {
        min = frqs[i];
      }
    }
    
    mean = total/(maxrand+1);

    for (int i=0;i<maxrand+1;i++)
    {
      diff3 = diff3 + ((mean - frqs[i])*(mean - frqs[i]));
    }

    // Divides by maxrand, one less than the 101 buckets, giving the sample standard deviation of
    // the frequencies.
    double sd = Math.sqrt(diff3 / maxrand);

    for (int i=0;i<maxrand+1;i++)
    {
      System.out.print(" " + frqs[i]);
    }
    System.out.println(" ");

    System.out.println("Mean rand value: " + meanvalue + "(" + maxrand / 2 + ")");
    System.out.println("Mean rand frequency: " + mean + "(" + nroftests / (maxrand + 1) + ")");
    System.out.println("Mean rand frequency max: " + max + " min:" + min);
    System.out.println("Mean rand frequency sd: " + sd + "(0)");

    values = null;
    frqs = null;
  }


  /**
   * Needs a filled population and a mapping of at least six values, since {1,0,1} decodes to index
   * 5.
   */
  public void test()
  {
    Chromosome testchromo = population[0];
    double[] weights = decodeChromosome(testchromo);

    String wstring = "";

    for (int i=0;i<weights.length;i++)
    {
      wstring = wstring + " " + (weights[i]);
    }

    System.out.println("Chromo:"+testchromo.toString());
    int[] forcheck = {1,0,1};
    int checkval = bitToInt(forcheck,forcheck.length-1,0);
    System.out.println("101: "+ checkval + " " + mapping[checkval]);

    System.out.println("Weights:"+wstring);
  }

  public void initialisePopulation()
  {
    for (int i=0;i<population.length;i++)
    {
      population[i] = new Chromosome(chromosomelength);
    }
  }

  /**
   * Cuts the bits into consecutive words of binarywordlength and maps each, e.g. 2-bit words 10
   * and 01 give mapping[2] and mapping[1]. The length must be noofwords times the word length, as
   * the constructor sets, or the weights index runs past its end.
   */
  public double[] decodeChromosome(Chromosome chromosome)
  {

    double[] weights = new double[noofwords];
    int span = binarywordlength;
    int pos = 0;
    for (int i=0;i<chromosome.length;i=i+span)
    {
      int[] iwords = chromosome.getSubSection(i,span);
      double dnum = decodeWord(iwords);
      weights[pos] = dnum;
      pos++;
    }

    return weights;
  }

  private double decodeWord(int[] bits)
  {
    int code = bitToInt(bits,bits.length-1,0);
    return mapping[code];
  }

  /**
   * Reads bits most significant first: pwr starts at length-1 and falls by one per position, and
   * the last bit is added as is. E.g. {1,0,1} gives 4 + 0 + 1 = 5.
   */
  private int bitToInt (int[] bits, int pwr, int pos) 

  {
    if (pos == bits.length-1)
    {
      // check last bit
      return bits[pos];
    }
    else
    {
      if (bits[pos] == 1)
      {
	return (int)Math.round(Math.pow(2,pwr)) + bitToInt(bits,pwr-1,pos+1);
      }
      else
      {
        return bitToInt(bits, pwr-1, pos+1);
      }
    }
  }

   /**
    * Scales a float in [0,1) by max+1 and truncates, giving 0 to max, e.g. 0 to 19 for max 19; a
    * draw above max is retried.
    */
   private int randIntZeroTo(int max)
   {
     int rnd = (int)(rand.nextFloat() * (max+1));
     while (rnd > max) 
     {
       rnd = randIntZeroTo(max);
     }
     return rnd;
  }

   /**
    * scaled lies roughly in -100 to 100, so true comes with about confidence percent chance, e.g.
    * 50 gives about one half.
    */
   private boolean randomBoolean(int confidence)

   {
     int scaled = rand.nextInt() / 21474836; // scales to roughly -100..100
     if ((scaled < confidence) && (scaled > -1 * confidence))
     {
       return true;
     }
     else
     {
       return false;
     }
   }

 private double calculatePopulationFitness()
 {
   // Calculate the fitness for each chromosome in the population and hence find and set
   // the top fitness value.
  
   double currentmaxfitness = 0;

   for (int i=0;i<population.length;i++)
   {

     Chromosome currentchromo = population[i];
     double[] wts = decodeChromosome(currentchromo);
     double currentfitness = fitnessFunction(wts);
     currentchromo.setFitness(currentfitness);

     if (currentfitness > currentmaxfitness)
     {
       currentmaxfitness = currentfitness;
     }
   }
   return currentmaxfitness;
 }

private void sortByFitness()
{

  if (population.length > 1)
  {
    quicksort(population,0,population.length-1);
  }

}

/**
 * Each point is the running fitness share up to and including that chromosome, so the last is
 * about 1.0. A zero total makes every point NaN, and the wheel's comparison then always stops at
 * index 0.
 */
private double calculateSelectionPoints()
{
  // Calculate fitness sum and roulette wheel points
  double totalfitness = 0.0;
  double interimval=0.0;

  for (int i=0;i < population.length;i++)
  {
    totalfitness = totalfitness + population[i].fitness;
  }
  for (int i=0;i<population.length;i++)
  {
    Chromosome currentchrom = population[i];
    interimval = interimval + currentchrom.fitness/totalfitness;
    currentchrom.setTPos(interimval);
  }
  return totalfitness;
}

  private double fitnessFunction(double[] weights)
  {
    return cbdata.scoreWeightArray(weights);

}

  /**
   * Before the first evaluation this returns a zero weight for each field.
   */
  public double[] getBestWeights()
  {
    if (bestchromosome != null)
    {
      return decodeChromosome(bestchromosome);
    }
    else
    {
      return new double[noofwords];
    }
}

/**
 * The last slot lies above the replaced range, so this chromosome survives the next crossover.
 */
private void setBestChromosome()
{
  int idx = populationsize-1;
  bestchromosome = population[idx];
}


  public void quicksort(Chromosome[] list, int l, int r)
  {
    // This sorts the chromosomes in LOWEST-HIGHEST fitness order
    // for selection ranking is required so [0] must have lowest fitness

    // simple in-place Quicksort with the pivot at r: scan from both ends,
    // swapping out-of-place pairs, then move the pivot to its final place (a)
    // and repeat for the partitions l..a-1 and a+1..r

    int len = list.length;

    // Ranges of fewer than two elements are left as they are.
    if (r>l)
    {
      Chromosome pivot = list[r];

      int a = l - 1;
      int b = r;

      do
      {
	// Both scans use strict comparisons, so elements equal to the pivot stop them and get swapped;
	// the a and b bounds keep the scans inside the array.
	do
	{
	  a = a + 1;
	} while (lessThan(list[a],pivot) && (a < len-1));
	do
	{
	  b = b - 1;
	} while (greaterThan(list[b],pivot) && (b > 0));
	if (a < b)
	{
	  Chromosome tmp = list[a];
	  list[a] = list[b];
	  list[b] = tmp;
	}
      } while (a < b);

      Chromosome tmp = list[a];
      list[a] = list[r];
      list[r] = tmp;

      quicksort(list,l,a-1);
      quicksort(list,a+1,r);
    }  
} 

  /**
   * Compares fitness only; equal fitness counts as neither less nor greater.
   */
  public boolean lessThan(Chromosome a, Chromosome b)
{
  if (a.fitness < b.fitness)
  {
    return true;
  }
  else
  {
    return false;
  }
}

  public boolean greaterThan(Chromosome a, Chromosome b)
{
  if (a.fitness > b.fitness)
  {
    return true;
  }
  else
  {
    return false;
  }
}

  /**
   * Inner class, so it can use the GA's members; its own Random and randomBoolean are what
   * initialise calls.
   */
  class Chromosome 


  {
    public int [] chromosome;
    public int length;
    /**
     * -1 marks a chromosome not yet scored; calculatePopulationFitness sets fitness and
     * calculateSelectionPoints sets tpos.
     */
    public double fitness = -1.0;
    public double tpos = -1.0;
    private Random rand = new Random();

    public Chromosome(int[] lhs, int[] rhs)
    {
      length = lhs.length + rhs.length;
      chromosome = new int[length];
      int pos=0;
      for (int i=0;i<lhs.length;i++)
      {
	chromosome[pos] = lhs[i];
	pos++;
      }
      for (int i=0;i<rhs.length;i++)
      {
	chromosome[pos] = rhs[i];
	pos++;
      }
    }
    
    public Chromosome(int[] genes)
    {   
      length = genes.length;
      chromosome = new int[length];
      for (int i= 0;i<genes.length;i++)
      {
	chromosome[i] = genes[i];
      }
    }

      public Chromosome(int size)
    {   
      length = size;
      chromosome= new int[length];
      initialise();
    }

    public void setFitness(double value)
    {
      fitness = value;
    }

    public void setTPos(double value)
    {
      tpos = value;
    }

    /**
     * Bits start at 0 from array creation and each becomes 1 when randomBoolean(50) is true, about
     * half the time.
     */
    private void initialise()
    {
      // randomise the chromosome

      for (int i=0;i<chromosome.length;i++)
      {
 	if (randomBoolean(50))
	{
	  chromosome[i] = 1;
	}
     
      }
    }

    /**
     * An out-of-range size returns an all-zero array of that size; crossover's split points are
     * always in range.
     */
    public int[] getLHS(int size)
    {
      // return from 0..size-1
      int [] result = new int[size];
      if ((size >= chromosome.length) || (size < 0))
      {
	return result;
      }
      else
      {
	for (int i=0;i<size;i++)
	{
	  result[i] = chromosome[i];
	}
	return result;
      }
    }

    public int[] getRHS(int start)
    {
      // return from start.. len-1
      int [] result = new int[chromosome.length-start];
      int pos = 0;
      if ((start >= chromosome.length) || (start < 0))
      {
	return result;
      }
      else
      {
	for (int i=start;i<chromosome.length;i++)
	{
	  result[pos] = chromosome[i];
	  pos++;
	}
	return result;
      }
    }


    /**
     * A section past the end returns zeros of the asked size rather than a partial copy.
     */
    public int[] getSubSection(int start,int size)
    {
      int [] result = new int[size];
      int pos=0;
      if ((start + size > chromosome.length) || (start < 0))
      {
	return result;
      }
      else
      {
	for (int i=start;i<start+size;i++)
	{
	  result[pos] = chromosome[i];
	  pos++;
	}
	return result;
      }
    }
    
    public void setValue(int pos, int val)
    {
      if ((pos < chromosome.length) && (pos >= 0))
      {
	chromosome[pos] = val;
      }
    }

    /**
     * Positions outside the chromosome are ignored.
     */
    public void flipValue(int pos)
    {
      if ((pos < chromosome.length) && (pos >= 0))
      {
	if (chromosome[pos] == 0)
	{
	  chromosome[pos] = 1;
	}
	else
	{
	  chromosome[pos] = 0;
	}
      }
    }

     private boolean randomBoolean(int confidence)
     {
       int scaled = rand.nextInt() / 21474836; // scales to roughly -100..100
       if ((scaled < confidence) && (scaled > -1 * confidence))
       {
	 return true;
       }
       else
       {
	 return false;
       }
     }


    /**
     * Each bit is preceded by a space, e.g. " 1 0 1".
     */
    public String toString()
    {
      String res = "";

      for (int i=0;i<chromosome.length;i++)
      {
	res = res + " " + this.chromosome[i];
      }
	return res;
    }

  }
}
