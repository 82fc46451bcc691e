-- The cache of movie details (assets defaultdb/ycMovie_db.db.101..102), as model.viewing.YCMovie maps it;
-- DoubanHolder fills it as details arrive.
PRAGMA user_version = 1;
CREATE TABLE yc_movie (douBanId TEXT PRIMARY KEY, movieId TEXT, movieName TEXT, year TEXT, summary TEXT, movieImg TEXT,
  average TEXT, castsStr TEXT, directorStr TEXT, genres BLOB, countries BLOB);
