/*
 * Reads puzzle lists from asset text files, one puzzle per line, into PuzzleInfo records. loadSet
 * reads the file for one difficulty, chosen by an index into difficulties and paths, and these two
 * arrays must line up. loadPuzzles reads a combined file whose lines carry their own difficulty
 * code and sorts them into the five lists of a PuzzleGroup.
 */
package com.welratro.holoku;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PuzzleLoader {

    /**
     * These arrays run in parallel: index i gives both the two-digit code and the asset file name
     * for one difficulty, so an index must be 0 to 4.
     */
    public final static String[] difficulties = {"01", "02", "03", "04", "05"};
    public final static String[] paths = {"easyPuzzles.txt", "mediumPuzzles.txt", "challengingPuzzles.txt", "difficultPuzzles.txt", "expertPuzzles.txt"};

    public static ArrayList<PuzzleInfo> loadSet(AssetManager am, int index){
        ArrayList<PuzzleInfo> puzzleInfo = new ArrayList<PuzzleInfo>();

        // Both readers close on exit. If the asset cannot be opened or read, the error is logged
        // and the list built so far is returned, which may be empty.
        try (InputStreamReader is = new InputStreamReader(am.open(paths[index]));
             BufferedReader reader = new BufferedReader(is)) {
            puzzleInfo = new ArrayList<PuzzleInfo>();
            String puzzle;

            while((puzzle = reader.readLine()) != null){
                PuzzleInfo info = new PuzzleInfo();
                //puzzle format is: <puzzle_no> <pattern>
                info.difficulty = difficulties[index];
                // Each line needs a six-character number, one separator and then the pattern. A
                // line starting "000042 " in set 2 gives difficulty "03", id "03000042" and number
                // 42.
                info.puzzleNo = puzzle.substring(0, 6);
                info.pattern = puzzle.substring(7);
                info.id = difficulties[index] + info.puzzleNo;
                // Leading zeros parse as decimal, so "000042" becomes 42; a prefix that is not
                // numeric throws NumberFormatException.
                info.number = Integer.valueOf(info.puzzleNo);

                puzzleInfo.add(info);
            }
            
        } catch (IOException e){
        	Log.e("PuzzleLoader", "Failed to load puzzle set " + index);
        }
        return puzzleInfo;
    }
    
    /**
     * Unlike loadSet, this returns null on an IOException, so callers must check for it.
     */
    public static PuzzleGroup loadPuzzles(AssetManager am){
        try (InputStreamReader is = new InputStreamReader(am.open("puzzles.txt"));
             BufferedReader reader = new BufferedReader(is)) {
            PuzzleGroup group = new PuzzleGroup();
            String puzzle;
            
            while((puzzle = reader.readLine()) != null){
                PuzzleInfo info = new PuzzleInfo();
                //puzzle format is: <difficulty> <puzzle_no> <pattern>
                info.difficulty = puzzle.substring(0, 2);
                info.puzzleNo = puzzle.substring(3, 9);
                // The pattern is cut to exactly 81 characters, so every line needs at least 91.
                // The number field is not parsed here, which leaves number at 0.
                info.pattern = puzzle.substring(10, 91);
                info.id = info.difficulty + info.puzzleNo;
                
                group.add(info);
            }
            return group;
        } catch (IOException e){
            return null;
        }
    }
    
    /**
     * Keeps one list per difficulty code; size counts only the puzzles that were actually placed.
     */
    public static class PuzzleGroup{
    	private int size;
    	
        protected List<PuzzleInfo> easyPuzzles;
        protected List<PuzzleInfo> mediumPuzzles;
        protected List<PuzzleInfo> challengingPuzzles;
        protected List<PuzzleInfo> difficultPuzzles;
        protected List<PuzzleInfo> expertPuzzles;
        
        public PuzzleGroup(){
            size = 0;
            easyPuzzles = new ArrayList<PuzzleInfo>();
            mediumPuzzles = new ArrayList<PuzzleInfo>();
            challengingPuzzles = new ArrayList<PuzzleInfo>();
            difficultPuzzles = new ArrayList<PuzzleInfo>();
            expertPuzzles = new ArrayList<PuzzleInfo>();
        }
        
        public void add(PuzzleInfo info){
            // Codes outside "01" to "05" are dropped silently and do not count toward size.
            if (info.difficulty.equals("01")) {
                easyPuzzles.add(info);
                size++;
            } else if (info.difficulty.equals("02")) {
                mediumPuzzles.add(info);
                size++;
            } else if (info.difficulty.equals("03")) {
                challengingPuzzles.add(info);
                size++;
            } else if (info.difficulty.equals("04")) {
                difficultPuzzles.add(info);
                size++;
            } else if (info.difficulty.equals("05")) {
                expertPuzzles.add(info);
                size++;
            }
        }
        
        public int size(){ return size; }
    }
    
    public static class PuzzleInfo{
        public String difficulty;
        public String puzzleNo;
        public String pattern;
        public String id;
        public int number;

        public PuzzleInfo(){
            difficulty = "";
            puzzleNo = "";
            pattern = "";
            id = "";
            number = 0;
        }
    }
}
