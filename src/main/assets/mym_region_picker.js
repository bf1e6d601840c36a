// Region tree of MymRegionPickerDialog: province > city > district > street, written for this build.
var regions = [
  {"name": "山东省", "children": [
    {"name": "济南市", "children": [
      {"name": "历下区", "children": [{"name": "泉城路街道"}, {"name": "大明湖街道"}, {"name": "千佛山街道"}]},
      {"name": "市中区", "children": [{"name": "大观园街道"}, {"name": "杆石桥街道"}]},
      {"name": "槐荫区", "children": [{"name": "振兴街街道"}, {"name": "中大槐树街道"}]}]},
    {"name": "青岛市", "children": [
      {"name": "市南区", "children": [{"name": "八大关街道"}, {"name": "香港中路街道"}]},
      {"name": "崂山区", "children": [{"name": "中韩街道"}]}]}]},
  {"name": "浙江省", "children": [
    {"name": "杭州市", "children": [
      {"name": "西湖区", "children": [{"name": "北山街道"}, {"name": "文新街道"}]},
      {"name": "上城区", "children": [{"name": "湖滨街道"}]}]},
    {"name": "金华市", "children": [
      {"name": "婺城区", "children": [{"name": "城东街道"}, {"name": "西关街道"}]},
      {"name": "金东区", "children": [{"name": "多湖街道"}]}]}]},
  {"name": "北京市", "children": [
    {"name": "北京市", "children": [
      {"name": "东城区", "children": [{"name": "东华门街道"}]},
      {"name": "海淀区", "children": [{"name": "中关村街道"}]}]}]}
];
