-- The local movie list (assets defaultdb/kone_movie.db.101..102), as model.viewing.LocalMovieEntity maps it.
-- instruction: the line the detail screens send to the box after ADD==> / INSERT==>, in the fields of a song's ADD line
-- (id, track, title, volume, language, category 4 = 影视, number, singer 电影, spell, click, type), tab-separated.
PRAGMA user_version = 1;
CREATE TABLE local_movie (movieId TEXT PRIMARY KEY, douBanId TEXT, movieName TEXT, year TEXT, country TEXT,
  genres1 TEXT, genres2 TEXT, genres3 TEXT, instruction TEXT, cloud INTEGER);
INSERT INTO local_movie VALUES
  ('20001', '1291546', '霸王别姬', '1993', '大陆', '爱情', '古装', '', replace('20001|0|霸王别姬|8|1|4|20001|电影|BWBJ|0|0', '|', char(9)), 0),
  ('20002', '1292720', '大话西游', '1995', '香港', '喜剧', '爱情', '古装', replace('20002|0|大话西游|8|2|4|20002|电影|DHXY|0|0', '|', char(9)), 0),
  ('20003', '1291841', '功夫', '2004', '香港', '喜剧', '动作', '', replace('20003|0|功夫|8|2|4|20003|电影|GF|0|0', '|', char(9)), 0),
  ('20004', '1292052', '千与千寻', '2001', '日本', '动画', '冒险', '', replace('20004|0|千与千寻|8|4|4|20004|电影|QYQX|0|0', '|', char(9)), 1),
  ('20005', '1889243', '星际穿越', '2014', '美国', '科幻', '冒险', '', replace('20005|0|星际穿越|8|3|4|20005|电影|XJCY|0|0', '|', char(9)), 0),
  ('20006', '3541415', '盗梦空间', '2010', '美国', '科幻', '悬疑', '动作', replace('20006|0|盗梦空间|8|3|4|20006|电影|DMKJ|0|0', '|', char(9)), 0),
  ('20007', '1307914', '无间道', '2002', '香港', '悬疑', '动作', '', replace('20007|0|无间道|8|2|4|20007|电影|WJD|0|0', '|', char(9)), 0),
  ('20008', '1292262', '美丽人生', '1997', '意大利', '喜剧', '爱情', '', replace('20008|0|美丽人生|8|3|4|20008|电影|MLRS|0|0', '|', char(9)), 0),
  ('20009', '1298624', '午夜凶铃', '1998', '日本', '恐怖', '悬疑', '', replace('20009|0|午夜凶铃|8|4|4|20009|电影|WYXL|0|0', '|', char(9)), 0),
  ('20010', '26752088', '我不是药神', '2018', '大陆', '喜剧', '', '', replace('20010|0|我不是药神|8|1|4|20010|电影|WBSYS|0|0', '|', char(9)), 0);
