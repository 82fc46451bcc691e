/*
 * Turns tab-separated song library text files into lists of song, singer and movie entities. Each
 * public parser reads the whole file through readLines, which drops blank lines and splits the
 * rest on tabs. It then filters rows by field count and, for the combined song file, by the
 * leading record type. Numeric columns go through toInt, while text columns are stored as they
 * are, untrimmed. The three parsers share no state, so songs and movies are read from the same
 * file in separate passes.
 */
package com.lorrimex.android.kone.util;

import com.lorrimex.android.kone.model.music.SingerEntity;
import com.lorrimex.android.kone.model.music.SongEntity;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析从包房FTP下载的曲库文件。每行一条记录，字段用制表符分隔：
 * <pre>
 * song.dat / song.cluster：
 *   S  number  name  singer  language  musicClass  originalAccompany  volume  wordCount  firstName  hit  songClass
 *   M  movieId  douBanId  movieName  year  country  genres1  genres2  genres3
 * singer.dat：
 *   name  firstName  topid
 * </pre>
 * 空行和字段不够的行跳过；数字字段为空时记为0。
 */
public class KoneUtil {
    /**
     * Charset name handed to InputStreamReader; singer and movie files are always read with it,
     * songs only when asked.
     */
    private static final String GB18030 = "gb18030";

    /**
     * 歌曲（"S"行）。isGb18030为true时按gb18030读取（与kone.sql相同），否则按UTF-8
     */
    public static List<SongEntity> analysesTextForSongData(String path, boolean isGb18030) throws IOException {
        List<SongEntity> songs = new ArrayList<SongEntity>();
        for (String[] f : readLines(path, isGb18030 ? GB18030 : "UTF-8")) {
            // A row needs at least 12 fields and a first field of exactly "S"; extra trailing
            // fields are ignored, and "M" rows in the same file are skipped here.
            if (f.length < 12 || !"S".equals(f[0])) {
                continue;
            }
            SongEntity song = new SongEntity();
            song.setNumber(f[1]);
            song.setName(f[2]);
            song.setSinger(f[3]);
            // toInt throws NumberFormatException for a non-numeric field, which escapes the method
            // and discards every song parsed so far.
            song.setLanguage(toInt(f[4]));
            song.setMusicClass(toInt(f[5]));
            song.setOriginalAccompany(toInt(f[6]));
            song.setVolume(toInt(f[7]));
            song.setWordCount(toInt(f[8]));
            song.setFirstName(f[9]);
            song.setHit(toInt(f[10]));
            song.setSongClass(toInt(f[11]));
            songs.add(song);
        }
        return songs;
    }

    /**
     * 歌手（gb18030）
     */
    public static List<SingerEntity> analysesTextForSingerData(String path) throws IOException {
        List<SingerEntity> singers = new ArrayList<SingerEntity>();
        for (String[] f : readLines(path, GB18030)) {
            if (f.length < 3) {
                continue;
            }
            SingerEntity singer = new SingerEntity();
            singer.setName(f[0]);
            singer.setFirstName(f[1]);
            singer.setTopid(toInt(f[2]));
            singers.add(singer);
        }
        return singers;
    }

    /**
     * 电影（曲库文件里的"M"行，gb18030）
     */
    public static List<LocalMovieEntity> analysesTextForMovieData(String path) throws IOException {
        List<LocalMovieEntity> movies = new ArrayList<LocalMovieEntity>();
        for (String[] f : readLines(path, GB18030)) {
            // Nine fields are needed: the type marker plus eight movie columns, all kept as
            // strings, so year is not checked.
            if (f.length < 9 || !"M".equals(f[0])) {
                continue;
            }
            LocalMovieEntity movie = new LocalMovieEntity();
            movie.setMovieId(f[1]);
            movie.setDouBanId(f[2]);
            movie.setMovieName(f[3]);
            movie.setYear(f[4]);
            movie.setCountry(f[5]);
            movie.setGenres1(f[6]);
            movie.setGenres2(f[7]);
            movie.setGenres3(f[8]);
            movies.add(movie);
        }
        return movies;
    }

    private static List<String[]> readLines(String path, String charset) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        // A missing file throws FileNotFoundException here, before the try, so there is nothing to
        // close yet.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    // The -1 limit keeps trailing empty fields: a song row whose last two columns
                    // are empty still splits into 12 parts and passes the length check, and toInt
                    // turns those blanks into 0.
                    lines.add(line.split("\t", -1));
                }
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    private static int toInt(String s) {
        // Trimming first means a field of only spaces also counts as empty, and " -3" parses to
        // -3.
        s = s.trim();
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }
}
