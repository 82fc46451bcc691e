-- The local movie list (assets defaultdb/kone_movie.db.101..102), as model.viewing.LocalMovieEntity maps it.
PRAGMA user_version = 1;
CREATE TABLE local_movie (movieId TEXT PRIMARY KEY, douBanId TEXT, movieName TEXT, year TEXT, country TEXT,
  genres1 TEXT, genres2 TEXT, genres3 TEXT, instruction TEXT, cloud INTEGER);
INSERT INTO local_movie VALUES
  ('20001', '1291546', '霸王别姬', '1993', '大陆', '爱情', '古装', '', '', 0),
  ('20002', '1292720', '大话西游', '1995', '香港', '喜剧', '爱情', '古装', '', 0),
  ('20003', '1291841', '功夫', '2004', '香港', '喜剧', '动作', '', '', 0),
  ('20004', '1292052', '千与千寻', '2001', '日本', '动画', '冒险', '', '', 1),
  ('20005', '1889243', '星际穿越', '2014', '美国', '科幻', '冒险', '', '', 0),
  ('20006', '3541415', '盗梦空间', '2010', '美国', '科幻', '悬疑', '动作', '', 0),
  ('20007', '1307914', '无间道', '2002', '香港', '悬疑', '动作', '', '', 0),
  ('20008', '1292262', '美丽人生', '1997', '意大利', '喜剧', '爱情', '', '', 0),
  ('20009', '1298624', '午夜凶铃', '1998', '日本', '恐怖', '悬疑', '', '', 0),
  ('20010', '26752088', '我不是药神', '2018', '大陆', '喜剧', '', '', '', 0);
