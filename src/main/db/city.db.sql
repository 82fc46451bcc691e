-- Cities for SelectCityActivity (asset defaultdb/city.db), as model.kspace.CityEntity and ProvinceEntity map them.
PRAGMA user_version = 1;
CREATE TABLE T_City (CitySort TEXT PRIMARY KEY, CityName TEXT, ProID TEXT);
CREATE TABLE T_Province (ProSort TEXT PRIMARY KEY, ProName TEXT);
INSERT INTO T_Province VALUES ('1', '北京市'), ('2', '上海市'), ('3', '广东省'), ('4', '浙江省'), ('5', '四川省'),
  ('6', '江苏省'), ('7', '湖北省'), ('8', '福建省');
INSERT INTO T_City VALUES ('1', '北京市', '1'), ('2', '上海市', '2'), ('3', '广州市', '3'), ('4', '深圳市', '3'),
  ('5', '东莞市', '3'), ('6', '杭州市', '4'), ('7', '宁波市', '4'), ('8', '成都市', '5'), ('9', '绵阳市', '5'),
  ('10', '南京市', '6'), ('11', '苏州市', '6'), ('12', '武汉市', '7'), ('13', '厦门市', '8'), ('14', '福州市', '8');
