/*
 * Loads the first record of a FASTA or GenBank file and packs its bases two bits apiece into the
 * parallel int arrays x_data and y_data, 32 bases per int. loadFile picks the reader by file
 * extension. Each reader first sets length to an upper bound so startData can size the arrays,
 * then feeds sequence lines to addData, then calls finalizeData, which flushes the last partial
 * word and sets length to the real base count. addFeature parses GenBank features into three lists
 * that grow in step, so one index names the same feature in seqList, infoList and featureList.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DNASequence{
	/**
	 * Holds an upper-bound estimate while loading (file size or summed line lengths) and the real
	 * count of packed bases after finalizeData.
	 */
	public int		length = 0;
	public int		x_data[];
	public int		y_data[];
	public String	source;
	/**
	 * Four base letters; a base's position in this string is its two-bit code, low bit in x_data
	 * and high bit in y_data, so it must be set before addData runs.
	 */
	public String	layout;
	
	public String		header = "";
	public ArrayList	seqList;
	public ArrayList	infoList;
	public Vector		featureList;
	/**
	 * Running state shared by startData, addData and finalizeData: i counts packed bases, and x
	 * and y hold the word being filled, so the three must be called in that order.
	 */
	private int			i,x,y;
	
	
	public DNASequence(){	
		seqList = new ArrayList();
		infoList = new ArrayList();
		featureList = new Vector();
		}
	
	public boolean loadFile(String filename, MainControl panel){
		if (filename.endsWith(".gb") || filename.endsWith(".gbs") || filename.endsWith(".gbk"))
			return loadGB(filename, panel);
		if (filename.endsWith(".fasta"))
			return loadFasta(filename, panel);
		return false;
		}
	
	public void startData(){
		// One spare int leaves room when the estimate is an exact multiple of 32 or zero; e.g. an
		// estimate of 70 gives 3 ints.
		x_data = new int[length/32+1];
		y_data = new int[length/32+1];
		i=0;y=0;x=0;
		}
	
	public void finalizeData(){
		length = i;	
		if (i > 0) {	// stores the last word, its first base at bit 0 as addData does
			// Bases fill from bit 31 downward, so a word holding 5 bases has them in bits 27..31,
			// and shifting by 31 - 4 = 27 moves the first to bit 0; a full word (i a multiple of
			// 32) shifts by 0.
			x_data[(i-1)/32] = x >>> (31 - (i-1) % 32);
			y_data[(i-1)/32] = y >>> (31 - (i-1) % 32);
			}
		}
	
	// Packs each base into two bits (one in x, one in y), 32 bases per int, using the order given by layout
	public void addData(String line){
		int j;
		// Upper-casing lets lower-case sequence lines pack too; digits, spaces and other letters
		// are skipped by the check below.
		line = line.toUpperCase();
		byte[] buf1 = line.getBytes();
		for (j=0;j<buf1.length;j++){
			if (buf1[j] != 'A' && buf1[j] != 'C' && buf1[j] != 'G' && buf1[j] != 'T')
				continue;
			byte c = buf1[j];
			// A word is stored only once the 33rd base arrives, so the final word, full or not, is
			// left for finalizeData.
			if (i>0 && (i % 32) == 0) {
				x_data[(i/32)-1] = x;
				y_data[(i/32)-1] = y;
				y = x = 0;
				}
			// Each new base enters at bit 31 after the older ones shift down; after 32 bases the
			// first sits at bit 0.
			x >>>= 1;
			y >>>= 1;
			if(c == layout.charAt(2)) y |= 0x80000000;
			else if(c == layout.charAt(3)){
				x |= 0x80000000;
				y |= 0x80000000;
				}
			else if(c == layout.charAt(1)) x |= 0x80000000;
			else if(c != layout.charAt(0)) continue;
			i++;
			}
		}
	
	@Override
	public DNASequence clone (){
		// The packed arrays are copied, but the three feature lists are the same objects, so
		// changes to them show in both; x_data and y_data must already exist.
		DNASequence ret = new DNASequence();
		ret.source = this.source;
		ret.layout = this.layout;
		ret.length = this.length;
		ret.x_data = this.x_data.clone();
		ret.y_data = this.y_data.clone();
		ret.header = this.header;
		ret.featureList = this.featureList;
		ret.seqList = this.seqList;
		ret.infoList = this.infoList;
		return ret;
		}
	
	public boolean loadFasta(String filename, MainControl panel){
		// File size in bytes bounds the base count and is used only to size the arrays.
		length = (int)new File(filename).length();
		source = filename;
	    FileInputStream fis;
	    
	    try {
	      fis = new FileInputStream(filename);
	      BufferedReader in = new BufferedReader(new InputStreamReader(fis));
	      String aLine = null;
	      // -2 expects the '>' header, 2 packs sequence lines, and -1 stops at the next '>' so
	      // only the first record is read.
	      int state = -2;
	      startData();
	      while ( (aLine = in.readLine ()) != null && state != -1) {
	        if (state == -2){
	          // A file not opening with '>' is rejected before any data is packed.
	          if (aLine.startsWith(">")) {
	        	  source = aLine;
	        	  header = aLine;
	        	  state = 2;
	          } else { in.close(); return false; }
	          }
	        else if (aLine.startsWith(">")){
	        	state = -1;//New object
	        	}
	        else {
	        	if (state == 2){
	        		addData(aLine);
	        		}
	        	}
	        }
	      finalizeData();
	      in.close();
	      }
	    catch (IOException e) {
	      System.err.println( e );
	      return false;
	      }
		return true;
		}
	
	/**
	 * Sums the characters of every line up to the '//' record end, skipping the ORIGIN and '//'
	 * lines; spaces, numbers and annotation count too, so the sum only bounds the base count. On
	 * an I/O error it returns what was summed so far.
	 */
	public int getGBsize(String filename){
		int size = 0;
		try {
		      FileInputStream fis = new FileInputStream(filename);
		      BufferedReader in = new BufferedReader( new InputStreamReader(fis) );
		      int state = -2;
		      String aLine = null;
		      while ( (aLine = in.readLine()) != null && state != -1) {
		    	  if (aLine.startsWith("ORIGIN")) state = 1;
		    	  else if (aLine.startsWith("//")) state = -1;
		    	  else size += aLine.length();
		    	  }
		      in.close();
		    }
		  catch (IOException e) {
		    }
		return size;
	}
	  
	public boolean loadGB(String filename, MainControl panel){
		length = getGBsize(filename);
		source = filename;
	    FileInputStream fis;
	    
	    try {
	      fis = new FileInputStream(filename);
	      BufferedReader in = new BufferedReader( new InputStreamReader(fis) );
	      // Matches a line opening with exactly five spaces and a word, which is how a new feature
	      // key starts; qualifier lines are indented further and fail it.
	      Pattern p = Pattern.compile("^     \\w+");
	      Matcher m = p.matcher("");
	      String aLine = null;
	      String Features = "";
	      // -2 expects LOCUS, 0 collects header lines, 1 gathers feature text, 2 packs sequence,
	      // and -1 stops at '//'.
	      int state = -2;
	      startData();
	      while ( (aLine = in.readLine ()) != null && state != -1) {
	        if (state == -2){
	          if (aLine.startsWith("LOCUS")) {
	        	  // Takes the name from column 12 up to the next space, e.g. 'LOCUS       ABC123
	        	  // 5386 bp' gives 'ABC123'.
	        	  source = aLine.substring(12,aLine.indexOf(' ',12));
	        	  state = 0;
	        	  } else { in.close(); return false; }
	          }
	        if (aLine.startsWith("//")){
	        	state = -1;//New object
	           } 
	        else {
	        	if (!aLine.startsWith("LOCUS")){
	        		if (aLine.startsWith("FEATURES")) state = 1; 
	        		else if (aLine.startsWith("ORIGIN")){
	        			state = 2;
	        			// ORIGIN ends the feature table, so the feature still being gathered is
	        			// flushed here.
	        			addFeature(Features);
	        			Features = null;
	        			}
	        		else if (state == 1){
	        		    m.reset(aLine);
	        		    if (!m.find()){
	        		    	// Continuation and qualifier lines join the current feature; a new key
	        		    	// line first flushes the previous one, and the first key line finds
	        		    	// Features at its initial value, which addFeature skips.
	        		    	Features += aLine + '\n';
	        		    	}
	        		    else{
	        		    	addFeature(Features);
	        			      Features = aLine + '\n';
	        		          }
	        		    }
	        		else if (state == 2) addData(aLine);
	        		}
	        	}//not header
	        // Runs after the state checks, so the LOCUS line itself is kept and the header ends
	        // when FEATURES switches the state.
	        if (state == 0)header += aLine + '\n';
	        }
	      finalizeData();
	      in.close();
	      }
	    catch (IOException e) {
	      System.err.println( e );
	      return false;
	    }
	    return true;
		}
	
	// Adds the feature whose lines are in Features to seqList (its range), infoList (its text) and featureList (its name)
	private void addFeature(String Features){
	        		    	if (Features != ""){
	        		    	  Integer min = Integer.MAX_VALUE;
	        		    	  Integer max = Integer.MIN_VALUE;
	        		        	  

	        		        	  // Every 'a..b' span counts, so join(10..20,5..8) gives the range
	        		        	  // 5 to 20; with no span the pair stays MAX_VALUE, MIN_VALUE.
	        		        	  Pattern p1 = Pattern.compile("\\d+\\.\\.\\d+");
	        		        	  Matcher m1 = p1.matcher(Features);
	        			          ArrayList range = new ArrayList();
	        			          range.add(min);
	        			          range.add(max);
	        			          Matcher m2;
	        		        	  while (m1.find()){
	        		        		  Pattern p2 = Pattern.compile("\\d+");
	        		        		  m2 = p2.matcher(m1.group());
	        		        		  if (m2.find()){
	        		        			  Integer start = Integer.parseInt(m2.group());
	        		        			  if (m2.find()){
	        		        				  Integer stop =  Integer.parseInt(m2.group());		        				  
	        			        			  if (min.intValue() > start.intValue()) min = start;
	        			        			  if (max.intValue() < stop.intValue()) max = stop;
	        			        			  }
	        		        			  }
	        		        		  }
	        			          range.set(0,min);
	        			          range.set(1,max);
	        			          seqList.add(range);
	        		        		  
	        			          // Feature text opens with five spaces, so cutting at the first
	        			          // space from index 6 and trimming leaves the key, e.g. 'gene'; a
	        			          // /gene qualifier then makes it 'gene - abcD'.
	        			          String name = 	Features.substring(0,Features.indexOf(' ',6)); 
	        		        	  Pattern p2 = Pattern.compile("/gene=\"(\\w+)\"");
	        		        	  m2 = p2.matcher(Features);
	        		        	  name = name.trim();
	        		        	  if (m2.find()){
	        		        		  name += " - "+m2.group(1);
	        		        		  }
	        		        	  infoList.add(Features);
	        		        	  featureList.add(name);
	        		    	  }
		}
	}
